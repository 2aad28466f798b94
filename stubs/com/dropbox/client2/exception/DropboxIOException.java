// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxIOException: the
// DropboxAPI stand-in could not read or write its local Dropbox folder.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause.toString(), cause);
    }
}

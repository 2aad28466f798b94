// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxFileSizeException: a
// file too large to move. The DropboxAPI stand-in has no size limit, so it never throws it.
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}

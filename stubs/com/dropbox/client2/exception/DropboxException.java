// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxException: the base of
// the errors the DropboxAPI stand-in throws.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}

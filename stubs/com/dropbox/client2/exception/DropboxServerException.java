// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxServerException: an
// error answer of the Dropbox folder, with its HTTP status in `error` and its text in `body`. The
// DropboxAPI stand-in throws it with 404 for a missing path and 403 for a path outside the folder.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    public int error;
    public Error body;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
        this.body = new Error();
        this.body.error = message;
    }

    /** The error text: `error` for the developer, `userError` for the user (none here). */
    public static class Error {
        public String error;
        public String userError;
    }
}

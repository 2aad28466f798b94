// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxParseException: a server
// reply that could not be read. The DropboxAPI stand-in has no server replies, so it never
// throws it.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}

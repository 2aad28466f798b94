// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxPartialFileException:
// thrown by the DropboxAPI stand-in when a transfer stops part way (the caller's stream closed or
// ran short).
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(long bytes_moved, Throwable cause) {
        super("Transfer stopped after " + bytes_moved + " bytes", cause);
    }
}

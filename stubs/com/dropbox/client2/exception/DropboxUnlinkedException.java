// Stand-in for the Dropbox SDK v1's com.dropbox.client2.exception.DropboxUnlinkedException:
// thrown by the DropboxAPI stand-in when it was handed no session.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("No Dropbox session");
    }
}

// Stand-in for the Dropbox SDK v1's com.dropbox.client2.ProgressListener: told of the bytes moved
// by the DropboxAPI stand-in, at most once per progressInterval() milliseconds and once at the end.
package com.dropbox.client2;

public abstract class ProgressListener {

    public long progressInterval() {
        return 500;
    }

    public abstract void onProgress(long bytes, long total);
}

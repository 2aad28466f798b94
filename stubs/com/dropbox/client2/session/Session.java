// Stand-in for the Dropbox SDK v1's com.dropbox.client2.session.Session (the signed-in Dropbox
// session). Sign-in is not rebuilt: the caller hands one to the DropboxAPI stand-in, which keeps
// its Dropbox folder in a local directory.
package com.dropbox.client2.session;

public interface Session {
}

// Stand-in for the Dropbox SDK v1's com.dropbox.client2.DropboxAPI: it keeps the Dropbox folder in
// a local directory and reads and writes the files there for real, telling a ProgressListener of
// the bytes moved. The directory is the system property "nensho.dropbox.root" when set, else a
// temporary folder made once per process. Dropbox paths ("/backup/a.db") are taken under it; a
// missing path throws DropboxServerException 404, a path leading out of it 403. Sign-in is not
// rebuilt: the caller hands in a Session, and a null one counts as unlinked.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    private static File temp_root;

    private final SESS_T session;
    private final File root;

    public DropboxAPI(SESS_T session) {
        this.session = session;
        this.root = root_dir();
    }

    private static synchronized File root_dir() {
        String dir = System.getProperty("nensho.dropbox.root");
        if (dir != null) {
            File f = new File(dir);
            f.mkdirs();
            return f;
        }
        if (temp_root == null) {
            try {
                temp_root = Files.createTempDirectory("dropbox").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return temp_root;
    }

    /**
     * hash and rev are ignored here, unlike the SDK, where an unchanged hash brings a 304
     * DropboxServerException and rev picks an older revision.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File f = existing(path);
        Entry entry = entry_of(path, f);
        if (list && f.isDirectory()) {
            entry.contents = new ArrayList<Entry>();
            File[] children = f.listFiles();
            String dir = path.endsWith("/") ? path : path + "/";
            for (int i = 0; children != null && i < children.length && i < fileLimit; i++) {
                entry.contents.add(entry_of(dir + children[i].getName(), children[i]));
            }
        }
        return entry;
    }

    /**
     * rev is ignored, so the current file is always copied, and the DropboxFileInfo returned is
     * empty, unlike the SDK's, which carries the file's metadata.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File f = existing(path);
        if (f.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path is a folder: " + path);
        }
        InputStream in;
        try {
            in = new FileInputStream(f);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        try {
            copy(in, os, f.length(), listener, false);
        } finally {
            close(in);
        }
        return new DropboxFileInfo();
    }

    public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length, final ProgressListener listener) throws DropboxException {
        check_linked();
        final File target = local(path);
        return new UploadRequest() {
            public Entry upload() throws DropboxException {
                // 全部書き終えてから置き換えるので、途中で止まっても元のファイルは残る
                File part = null;
                try {
                    part = File.createTempFile("upload", ".part");
                    OutputStream out = new FileOutputStream(part);
                    try {
                        copy(is, out, length, listener, true);
                    } finally {
                        close(out);
                    }
                    target.getParentFile().mkdirs();
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new DropboxIOException(e);
                } finally {
                    if (part != null) {
                        part.delete();
                    }
                }
                return entry_of(path, target);
            }
        };
    }

    // Copies `total` bytes (all of `in` when reading a local file), telling the listener as it
    // goes. A failing caller's stream (the output of a download, the input of an upload) or an
    // upload stream that ends short stops the transfer part way.
    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener, boolean upload) throws DropboxException {
        byte[] buf = new byte[8192];
        long moved = 0;
        long last_report = 0;
        long reported = -1;
        while (moved < total) {
            int n;
            try {
                n = in.read(buf, 0, (int) Math.min(buf.length, total - moved));
            } catch (IOException e) {
                if (upload) {
                    throw new DropboxPartialFileException(moved, e);
                }
                throw new DropboxIOException(e);
            }
            if (n < 0) {
                if (upload) {
                    throw new DropboxPartialFileException(moved, null);
                }
                break;
            }
            try {
                out.write(buf, 0, n);
            } catch (IOException e) {
                if (upload) {
                    throw new DropboxIOException(e);
                }
                throw new DropboxPartialFileException(moved, e);
            }
            moved += n;
            long now = System.currentTimeMillis();
            if (listener != null && now - last_report >= listener.progressInterval()) {
                listener.onProgress(moved, total);
                last_report = now;
                reported = moved;
            }
        }
        if (listener != null && reported != moved) {
            listener.onProgress(moved, total);
        }
    }

    private void check_linked() throws DropboxException {
        if (session == null) {
            throw new DropboxUnlinkedException();
        }
    }

    /**
     * Paths are matched by the local file system, so their case may count, unlike Dropbox, whose
     * paths are case-insensitive.
     */
    private File local(String path) throws DropboxException {
        try {
            File base = root.getCanonicalFile();
            File f = new File(base, path).getCanonicalFile();
            if (!f.equals(base) && !f.getPath().startsWith(base.getPath() + File.separator)) {
                throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Path outside the folder: " + path);
            }
            return f;
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    private File existing(String path) throws DropboxException {
        check_linked();
        File f = local(path);
        if (!f.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + path);
        }
        return f;
    }

    private static Entry entry_of(String path, File f) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = f.isDirectory();
        entry.bytes = entry.isDir ? 0 : f.length();
        return entry;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /** A file or folder of the Dropbox folder; contents are listed for a folder asked with list. */
    public static class Entry {
        public String path;
        public boolean isDir;
        public long bytes;
        public List<Entry> contents;

        public String fileName() {
            String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
            return p.substring(p.lastIndexOf('/') + 1);
        }
    }

    /** What getFile fetched. */
    public static final class DropboxFileInfo {
        DropboxFileInfo() {
        }
    }

    public interface UploadRequest {
        Entry upload() throws DropboxException;
    }
}

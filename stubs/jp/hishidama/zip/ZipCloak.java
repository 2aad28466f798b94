package jp.hishidama.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Stand-in for jp.hishidama.zip.ZipCloak (hishidama's zip library): encrypt rewrites a zip file
 * with every entry encrypted under the password (entries already encrypted with it are read with
 * it). dst may be the source file itself.
 */
public class ZipCloak {
	private final File src;

	public ZipCloak(File src) {
		this.src = src;
	}

	public void encrypt(File dst, byte[] password) throws IOException {
		File tmp = new File(dst.getPath() + ".tmp");
		try {
			ZipFile zip = new ZipFile(src);
			zip.setPassword(ZipOutputStream.chars(password));
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
			out.setPassword(password);
			byte[] buf = new byte[4096];
			for (Object o : zip.getFileHeaders()) {
				FileHeader header = (FileHeader) o;
				InputStream in = zip.getInputStream(header);
				out.putNextEntry(new ZipEntry(header.getFileName()));
				for (int len; (len = in.read(buf)) != -1;) {
					out.write(buf, 0, len);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (ZipException e) {
			throw new IOException(e);
		}
		if (!tmp.renameTo(dst)) {
			dst.delete();
			if (!tmp.renameTo(dst)) throw new IOException("rename " + tmp);
		}
	}
}

/*
 * A password set with setPassword applies only to entries begun after it, and each ZipException
 * from zip4j is rethrown wrapped in an IOException.
 */
package jp.hishidama.zip;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Stand-in for jp.hishidama.zip.ZipOutputStream (hishidama's zip library): writes deflated entries
 * through zip4j, with standard zip encryption once a password is set.
 */
public class ZipOutputStream {
	private final net.lingala.zip4j.io.ZipOutputStream out;
	private byte[] password = null;

	public ZipOutputStream(OutputStream os) {
		out = new net.lingala.zip4j.io.ZipOutputStream(os);
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setFileNameInZip(entry.getName());
		parameters.setSourceExternalStream(true);
		if (password != null) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(chars(password));
		}
		try {
			out.putNextEntry(null, parameters);
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void closeEntry() throws IOException {
		try {
			out.closeEntry();
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	public void close() throws IOException {
		try {
			out.finish();
		} catch (ZipException e) {
			throw new IOException(e);
		}
		out.close();
	}

	// zip4j turns each password char back into one byte, so the bytes pass unchanged
	static char[] chars(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			c[i] = (char) (b[i] & 0xff);
		}
		return c;
	}
}

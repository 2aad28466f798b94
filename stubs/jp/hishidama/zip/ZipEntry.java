package jp.hishidama.zip;

/**
 * Stand-in for jp.hishidama.zip.ZipEntry (hishidama's zip library): the name of one entry that
 * ZipOutputStream writes.
 */
public class ZipEntry {
	private final String name;

	public ZipEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

package com.selnotix.kmss.sys.mobile.md5;

/**
 * What Md5Task hashes: the file (relative to the web root) and the name its md5 is cached under.
 */
public class Md5Context {

	private final String name;

	private final String fileName;

	public Md5Context(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}
}

/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.vfs;

/**
 * A file or folder as the IDE shows it; the IDE hands these in.
 */
public abstract class VirtualFile {

	/** Absolute path, with "/" as separator. */
	public abstract String getPath();

	public abstract boolean isDirectory();

	public String getName() {
		String path = getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}
}

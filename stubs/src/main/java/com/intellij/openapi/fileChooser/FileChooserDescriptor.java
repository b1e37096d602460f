/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.fileChooser;

/**
 * What a file chooser lets the user pick.
 */
public class FileChooserDescriptor {

	private final boolean chooseFiles;
	private final boolean chooseFolders;

	public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
		this.chooseFiles = chooseFiles;
		this.chooseFolders = chooseFolders;
	}

	public boolean isChooseFiles() {
		return chooseFiles;
	}

	public boolean isChooseFolders() {
		return chooseFolders;
	}
}

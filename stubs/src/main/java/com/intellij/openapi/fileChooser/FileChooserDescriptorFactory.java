/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {

	public static FileChooserDescriptor createSingleFolderDescriptor() {
		return new FileChooserDescriptor(false, true);
	}
}

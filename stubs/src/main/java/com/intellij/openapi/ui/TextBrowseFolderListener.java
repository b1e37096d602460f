/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

/**
 * Lets the user pick a file or folder and puts its path into a {@link TextFieldWithBrowseButton}.
 */
public class TextBrowseFolderListener implements ActionListener {

	private final FileChooserDescriptor descriptor;
	private TextFieldWithBrowseButton target;

	public TextBrowseFolderListener(FileChooserDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	void setTarget(TextFieldWithBrowseButton target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(target.getText());
		chooser.setFileSelectionMode(!descriptor.isChooseFiles() ? JFileChooser.DIRECTORIES_ONLY
				: descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
		if (chooser.showOpenDialog(target) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			target.setText(file.getAbsolutePath());
		}
	}
}

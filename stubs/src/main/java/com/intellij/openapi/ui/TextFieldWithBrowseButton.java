/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with a "..." button beside it that opens a chooser.
 */
public class TextFieldWithBrowseButton extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField();
	private final JButton button = new JButton("...");

	public TextFieldWithBrowseButton() {
		super(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}

	/** The listener runs when the button is pressed; its chosen path goes into this field. */
	public void addBrowseFolderListener(TextBrowseFolderListener listener) {
		listener.setTarget(this);
		button.addActionListener(listener);
	}
}

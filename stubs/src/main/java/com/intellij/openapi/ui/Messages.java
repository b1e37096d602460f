/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 * The dialogs are plain Swing option panes.
 */
package com.intellij.openapi.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import com.intellij.openapi.project.Project;

public class Messages {

	public static Icon getInformationIcon() {
		return UIManager.getIcon("OptionPane.informationIcon");
	}

	public static void showErrorDialog(Project project, String message, String title) {
		showErrorDialog((Component) null, message, title);
	}

	public static void showErrorDialog(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageDialog(Project project, String message, String title, Icon icon) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, icon);
	}

	/** 0 when the user chose OK, another number otherwise. */
	public static int showOkCancelDialog(String message, String title, Icon icon) {
		return showOkCancelDialog(null, message, title, UIManager.getString("OptionPane.okButtonText"),
				UIManager.getString("OptionPane.cancelButtonText"), icon);
	}

	/** 0 when the user chose the OK button, another number otherwise. */
	public static int showOkCancelDialog(Project project, String message, String title, String okText,
			String cancelText, Icon icon) {
		int choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, icon, new Object[] { okText, cancelText }, okText);
		return choice == 0 ? 0 : 1;
	}
}

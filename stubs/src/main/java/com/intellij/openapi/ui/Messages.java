/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 * The dialogs are plain Swing option panes; with no screen (headless) a message is printed to
 * standard output and a question is answered "cancel".
 */
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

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
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + ": " + message);
			return;
		}
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageDialog(Project project, String message, String title, Icon icon) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + ": " + message);
			return;
		}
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
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + ": " + message + " -> " + cancelText);
			return 1;
		}
		int choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, icon, new Object[] { okText, cancelText }, okText);
		return choice == 0 ? 0 : 1;
	}
}

/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.actionSystem;

/**
 * A menu or toolbar action of the plug-in; the IDE calls it when the user picks it.
 */
public abstract class AnAction {

	public abstract void actionPerformed(AnActionEvent e);
}

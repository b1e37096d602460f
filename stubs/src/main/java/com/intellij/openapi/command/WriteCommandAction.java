/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class WriteCommandAction {

	/**
	 * Runs a change to project files as one command. Without the IDE's document model there is
	 * nothing to lock or to record for undo, so the change just runs.
	 */
	public static void runWriteCommandAction(Project project, Runnable runnable) {
		runnable.run();
	}
}

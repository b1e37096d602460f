/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/**
 * A long job the IDE runs with a progress indicator.
 */
public abstract class Task {

	private final String title;

	protected Task(Project project, String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public abstract void run(ProgressIndicator indicator);

	/** A task that runs off the user-interface thread. */
	public abstract static class Backgroundable extends Task {

		public Backgroundable(Project project, String title) {
			super(project, title);
		}
	}
}

/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.progress;

public class ProgressManager {

	private static final ProgressManager INSTANCE = new ProgressManager();

	public static ProgressManager getInstance() {
		return INSTANCE;
	}

	/** A background task runs on a thread of its own; any other task runs at once. */
	public void run(final Task task) {
		final ProgressIndicator indicator = new ProgressIndicator() {
		};
		if (task instanceof Task.Backgroundable) {
			Thread thread = new Thread(() -> task.run(indicator), task.getTitle());
			thread.setDaemon(true);
			thread.start();
		} else {
			task.run(indicator);
		}
	}
}

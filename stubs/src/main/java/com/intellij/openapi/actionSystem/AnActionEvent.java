/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.actionSystem;

/**
 * One invocation of an action, with the context it was invoked in.
 */
public class AnActionEvent {

	private final DataContext dataContext;

	public AnActionEvent(DataContext dataContext) {
		this.dataContext = dataContext;
	}

	public DataContext getDataContext() {
		return dataContext;
	}

	public <T> T getData(DataKey<T> key) {
		return key.getData(dataContext);
	}
}

/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.components;

/**
 * A service whose state is kept between sessions (see {@link State}).
 */
public interface PersistentStateComponent<T> {

	T getState();

	void loadState(T state);
}

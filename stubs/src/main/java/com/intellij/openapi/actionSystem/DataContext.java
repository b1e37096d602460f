/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.actionSystem;

/**
 * What the IDE knows at the place an action was invoked (project, selected files, ...).
 */
public interface DataContext {

	Object getData(String dataId);
}

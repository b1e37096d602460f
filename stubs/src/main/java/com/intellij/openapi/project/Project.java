/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.project;

/**
 * A project open in the IDE.
 */
public interface Project {

	String getName();

	/** Folder the project lives in. */
	String getBasePath();
}

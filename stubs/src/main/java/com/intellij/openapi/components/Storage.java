/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * File a {@link State} is kept in.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Storage {

	String file();
}

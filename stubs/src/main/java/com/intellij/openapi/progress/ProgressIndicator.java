/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.progress;

/**
 * Handle of a running background task; the IDE shows its progress.
 */
public interface ProgressIndicator {
}

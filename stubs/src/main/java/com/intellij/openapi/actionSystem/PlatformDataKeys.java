/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.actionSystem;

/**
 * The same keys as {@link CommonDataKeys}, under the name part of the plug-in uses.
 */
public class PlatformDataKeys extends CommonDataKeys {
}

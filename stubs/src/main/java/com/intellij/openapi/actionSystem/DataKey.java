/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.actionSystem;

/**
 * A typed name of one entry of a {@link DataContext}.
 */
public final class DataKey<T> {

	private final String name;

	private DataKey(String name) {
		this.name = name;
	}

	public static <T> DataKey<T> create(String name) {
		return new DataKey<T>(name);
	}

	@SuppressWarnings("unchecked")
	public T getData(DataContext context) {
		return (T) context.getData(name);
	}
}

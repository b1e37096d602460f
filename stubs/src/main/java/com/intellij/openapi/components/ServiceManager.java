/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.openapi.components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	/** The one instance of an application service, made on first use. */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> serviceClass) {
		return (T) SERVICES.computeIfAbsent(serviceClass, c -> {
			try {
				return c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create service " + c.getName(), e);
			}
		});
	}
}

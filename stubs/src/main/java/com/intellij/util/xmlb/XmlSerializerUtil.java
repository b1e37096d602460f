/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.intellij.util.xmlb.annotations.Transient;

public class XmlSerializerUtil {

	/**
	 * Copies the stored state from one bean to another of the same class: every instance field
	 * that is neither final, transient nor marked {@link Transient}.
	 */
	public static <T> void copyBean(T from, T to) {
		for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
						|| field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(to, field.get(from));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot copy " + field, e);
				}
			}
		}
	}
}

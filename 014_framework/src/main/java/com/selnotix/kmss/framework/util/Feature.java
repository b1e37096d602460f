/*
 * Declares a class-level annotation, kept at runtime, that carries one integer type.
 */
package com.selnotix.kmss.framework.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Feature {
    // Has no default, so each use must supply it.
    int type();
}

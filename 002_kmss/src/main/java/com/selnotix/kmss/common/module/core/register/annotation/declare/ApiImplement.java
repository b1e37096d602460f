/*
 * A method annotation with one required string value. It is kept at runtime and documented, so
 * reflection can read it from the annotated method.
 */
package com.selnotix.kmss.common.module.core.register.annotation.declare;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展点实现者
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiImplement {
    String value();
}

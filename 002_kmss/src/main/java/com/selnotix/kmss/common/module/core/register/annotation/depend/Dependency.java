/*
 * A runtime annotation for types that carries one required string value, readable by reflection on
 * the annotated class.
 */
package com.selnotix.kmss.common.module.core.register.annotation.depend;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 依赖一个扩展点
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Dependency {
    String value();
}

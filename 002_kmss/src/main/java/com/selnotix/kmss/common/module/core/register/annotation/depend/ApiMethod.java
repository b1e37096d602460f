/*
 * A runtime method annotation with a required string value and an optional service bean id that
 * defaults to an empty string.
 */
package com.selnotix.kmss.common.module.core.register.annotation.depend;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 依赖的API
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiMethod {
    String value();

    /**
     * api 对应的Service Bean Id，用于服务调用处理
     */
    String serviceBean() default "";
}

/*
 * Marks an interface for proxying; its optional value is a path prefix, which must start with '/'
 * when set.
 */
package com.selnotix.kmss.third.mk.cloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述一个http 远程服务接口
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EkpCloudApiClientDescriptor {
	
	String value() default "";
}

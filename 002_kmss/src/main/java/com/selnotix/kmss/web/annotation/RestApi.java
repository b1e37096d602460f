/*
 * Runtime-retained type annotation that requires a name, a resource key and a doc URL; disabled
 * defaults to false and autoStart to true.
 */
package com.selnotix.kmss.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestApi {

	String name();
	String resourceKey();
	String docUrl();
	boolean disabled() default false;
	boolean autoStart() default true;

}

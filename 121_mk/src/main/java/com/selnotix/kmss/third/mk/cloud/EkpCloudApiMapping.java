/*
 * Maps an interface method to a request path or a full http URL, and marks the call as COMMON,
 * DOWLOAD or UPLOAD.
 */
package com.selnotix.kmss.third.mk.cloud;

import com.selnotix.kmss.third.mk.ApiRequestType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EkpCloudApiMapping {
	
	String value();
	
	ApiRequestType type() default ApiRequestType.COMMON;
}

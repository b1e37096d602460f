package com.selnotix.kmss.sys.mobile.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解Separater
 * 
 *
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Separater {
	/**
	 * 类型
	 * 
	 * @return
	 */
	public String value() default "";

	/**
	 * 视图名
	 * 
	 * @return
	 */
	public String viewName() default "";
}

/*
 * Runtime-retained annotation for types, holding one URL string that defaults to empty and can be
 * read by reflection.
 */
package com.selnotix.kmss.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 信息获取模板URL的自定义注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DataTemplateUrl {

	String value() default "";

}

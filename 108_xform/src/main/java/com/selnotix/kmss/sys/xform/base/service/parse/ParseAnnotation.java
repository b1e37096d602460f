package com.selnotix.kmss.sys.xform.base.service.parse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解析处理器的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface ParseAnnotation {

	/**
	 * 接受的类型
	 * @return
	 */
	String[] acceptType();
	
	/**
	 * 是否移出设计属性
	 * @return
	 */
	boolean removeDesignAttrs() default true;
	
	/**
	 * 是否为移动端解析
	 * @return
	 */
	boolean mobileParse() default false;
	
	/**
	 * 是否接受全部
	 * @return
	 */
	boolean acceptAll() default false;
	
}

/*
 * Marks an interface method as a remote API call. value gives the path, either absolute or joined
 * to the interface prefix, and type picks plain, download or upload handling.
 */
package com.selnotix.kmss.sys.restservice.client.cloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface EkpCloudApiMapping {
	
	/**
	 * 请求路径,前缀路径不为空时可以为相对路径,前缀路径和请求路径要以/开头<br>
	 * 格式如下:/prefix/suffix. 完整路径为http://hostname:port/prefix/suffix<br>
	 * 或者<br>
	 * http://domain/prefix/suffix
	 * 
	 * @return
	 */
	String value();

	/**
	 * 请求类型
	 * 
	 * @return
	 */
	ApiRequestType type() default ApiRequestType.COMMON;
}

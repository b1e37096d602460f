package com.selnotix.kmss.sys.restservice.client.cloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务绑定注解
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface EkpCloudApiClientDescriptor {

	/**
	 * api前缀,必须以/开头,可选
	 * 
	 * @return
	 */
	String value() default "";

}

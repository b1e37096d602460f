package com.selnotix.kmss.framework.plugin.core.io;

/**
 * 资源加载器：按位置读取资源
 */
public interface IResourceLoader {

	/** 类路径资源的前缀 */
	public static final String CLASSPATH_URL_PREFIX = "classpath:";

	/**
	 * 位置可以是 classpath:xxx、URL（file:、http: ...）或不带前缀的路径
	 */
	public IResource getResource(String location);

}

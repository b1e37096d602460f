/*
 * Bean factory that adds nothing to LookupListableBeanFactory beyond handing the given parent bean
 * factory to its constructor.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.spring.core.LookupListableBeanFactory;

import org.springframework.beans.factory.BeanFactory;

/**
 * KMSS应用上下文（KmssLookupXmlWebApplicationContext）使用的Bean工厂
 */
public class KmssLookupListableBeanFactory extends LookupListableBeanFactory {

	public KmssLookupListableBeanFactory(BeanFactory parentBeanFactory) {
		super(parentBeanFactory);
	}

}

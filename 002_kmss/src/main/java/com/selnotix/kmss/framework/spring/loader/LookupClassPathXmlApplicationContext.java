/*
 * Application context for running without a web container. It loads bean definitions from the
 * class path into a LookupListableBeanFactory, the same factory the web context uses. Once all XML
 * definitions are read, it calls initializeFactory when the factory supports it, before Spring
 * goes on to create any beans.
 */
package com.selnotix.kmss.framework.spring.loader;

import com.selnotix.kmss.framework.spring.core.InitializeBeanFactory;
import com.selnotix.kmss.framework.spring.core.LookupListableBeanFactory;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 无Web环境时使用的类路径上下文，Bean工厂与LookupXmlWebApplicationContext相同
 */
public class LookupClassPathXmlApplicationContext extends
		ClassPathXmlApplicationContext {

	/**
	 * With refresh false, the caller can adjust the context before calling refresh itself.
	 */
	public LookupClassPathXmlApplicationContext(String[] configLocations,
			boolean refresh) throws BeansException {
		super(configLocations, refresh);
	}

	@Override
	protected DefaultListableBeanFactory createBeanFactory() {
		return new LookupListableBeanFactory(getInternalParentBeanFactory());
	}

	@Override
	protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory)
			throws BeansException, IOException {
		super.loadBeanDefinitions(beanFactory);
		if (beanFactory instanceof InitializeBeanFactory) {
			((InitializeBeanFactory) beanFactory).initializeFactory();
		}
	}

}

/*
 * Web application context that reads XML bean definitions into a LookupListableBeanFactory whose
 * parent is the parent context's factory. Once every definition is loaded, it calls the factory's
 * initializeFactory. Because this runs inside loadBeanDefinitions, the initialisation sees the
 * complete set of definitions before any singleton is created.
 */
package com.selnotix.kmss.framework.spring.loader;

import com.selnotix.kmss.framework.spring.core.InitializeBeanFactory;
import com.selnotix.kmss.framework.spring.core.LookupListableBeanFactory;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Web应用上下文：使用LookupListableBeanFactory（感知各框架配置位置、事件多播），
 * 全部Bean定义载入后执行工厂的初始化（名称替换、引用等策略）
 */
public class LookupXmlWebApplicationContext extends XmlWebApplicationContext {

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

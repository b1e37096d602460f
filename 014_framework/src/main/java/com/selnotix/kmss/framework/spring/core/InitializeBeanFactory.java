/*
 * A single hook for finishing a bean factory's setup, throwing BeansException on failure.
 */
package com.selnotix.kmss.framework.spring.core;

import org.springframework.beans.BeansException;

public interface InitializeBeanFactory {
	
	/**
	 * 初始化Bean工厂实现
	 * @throws BeansException
	 */
	void initializeFactory() throws BeansException;

}

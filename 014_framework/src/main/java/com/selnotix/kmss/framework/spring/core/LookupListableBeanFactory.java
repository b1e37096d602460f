/*
 * Adds two injections to the definition-extending factory. Beans implementing IConfigLocationAware
 * get the framework-to-locations map, and beans implementing IEventMulticasterAware get one shared
 * event multicaster. The multicaster is set up lazily, either at singleton pre-instantiation or at
 * the first multicaster-aware bean, whichever comes first, and its isInitialize check stops later
 * calls from repeating it.
 */
package com.selnotix.kmss.framework.spring.core;

import com.selnotix.kmss.framework.spring.event.DefaultEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class LookupListableBeanFactory extends ExtendDefinitionBeanFactory implements IConfigLocationAware{
	
	private DefaultEventMulticaster multicaster = new DefaultEventMulticaster();//多播事件监听
	
	/**
	 * The map is empty until setConfigLocationMap runs, so beans initialized earlier get this
	 * empty map; the map passed in is stored by reference, not copied.
	 */
	private Map<FrameworkName, String[]> configLocations = new HashMap<FrameworkName, String[]>(); 
	
	public LookupListableBeanFactory() {
		super();
	}

	public LookupListableBeanFactory(BeanFactory parentBeanFactory) {
		super(parentBeanFactory);
	}

	/**
	 * 预处理单例实现
	 * @throws BeansException
	 */
	@Override
	public void preInstantiateSingletons() throws BeansException {
		initEventMulticaster();
		super.preInstantiateSingletons();
	}

	/**
	 * 初始化事件多播器，处理器实现
	 * @throws BeansException
	 */
	private void initEventMulticaster() throws BeansException {
		//初始化事件监听器
		if(multicaster.isInitialize())
			return;
		multicaster.initListeners(this);
		if(logger.isInfoEnabled())
			logger.info(new StringBuilder("Initialize EventMulticaster [")
				.append(multicaster).append("]").toString());
	}
	
	/**
	 * 注入当前上下文环境
	 */
	@Override
	public void setConfigLocationMap(Map<FrameworkName, String[]> configLocations) {
		this.configLocations = configLocations;
	}

	/**
	 * 初始化 Bean 实现
	 * @throws BeansException
	 */
	@Override
	protected Object initializeBean(String beanName, Object bean, RootBeanDefinition mergedBeanDefinition) throws BeansException {
		Object beanToUse = bean;
		// Both injections happen before the parent's initializeBean, so the values are already set
		// when the bean's post-processors and init callbacks run.
		if(beanToUse instanceof IConfigLocationAware){
			((IConfigLocationAware) beanToUse).setConfigLocationMap(configLocations);
		}
		if(beanToUse instanceof IEventMulticasterAware){
			initEventMulticaster();
			((IEventMulticasterAware)beanToUse).setEventMulticaster(multicaster);
		}
		return super.initializeBean(beanName, beanToUse, mergedBeanDefinition);
	}
		
}

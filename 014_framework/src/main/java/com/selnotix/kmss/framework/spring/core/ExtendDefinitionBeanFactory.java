/*
 * Extends Spring's listable bean factory so that a bean name or alias of the form "@replace(x)" or
 * "@ref(x)" can redefine bean x even though plain overriding is switched off. During registration,
 * each such name is recorded by one of two strategy objects and stored with overriding briefly
 * allowed. Once every definition is registered, initializeFactory must be called. It runs the
 * replace strategy before the ref strategy and rewrites the definition of x from the marked one.
 * Plain duplicate names still fail in the parent.
 */
package com.selnotix.kmss.framework.spring.core;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class ExtendDefinitionBeanFactory extends DefaultListableBeanFactory implements InitializeBeanFactory {
	
	private final List<NameStrategy> nameStrategies = new ArrayList<NameStrategy>();
	
	public ExtendDefinitionBeanFactory() {
		super();
		initController();
		initNameStrategies();
	}
	
	public ExtendDefinitionBeanFactory(BeanFactory parentBeanFactory) {
		super(parentBeanFactory);
		initController();
		initNameStrategies();
	}

	private void initController() {
		// Duplicate plain bean names make registration fail, and only marked names get past this
		// through overrideBeanDefinition.
		setAllowBeanDefinitionOverriding(false);
	}
	
	/**
	 * 初始化实现，添加策略
	 */
	private void initNameStrategies() {
		// This list order is the order initializeFactory resolves in, and resolveBeanName tests
		// replace before ref.
		nameStrategies.add(new ReplaceNameStrategy());
		nameStrategies.add(new RefNameStrategy());
	}
	
	/**
	 * 初始化工厂实例
	 */
	@Override
	public void initializeFactory() throws BeansException {
		for(NameStrategy strategy:nameStrategies){
			strategy.resolveBeanDefinitions();
		}
	}
	
	/**
	 * 注册 Bean的定义描述 对象
	 */
	@Override
	public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition) throws BeanDefinitionStoreException {
		// A matching name is recorded for initializeFactory and also registered here, so the
		// marked definition exists when it is resolved later.
		if(resolveBeanName(beanName)){
			overrideBeanDefinition(beanName, beanDefinition);
		}else{
			super.registerBeanDefinition(beanName, beanDefinition);
		}
	}

	private void overrideBeanDefinition(String beanName, BeanDefinition beanDefinition) throws BeanDefinitionStoreException{
		boolean originalOverriding = allowAliasOverriding();
		// Overriding is on only for this single registration; afterwards the flag is set to the
		// value read from allowAliasOverriding().
		setAllowBeanDefinitionOverriding(true);
		super.registerBeanDefinition(beanName, beanDefinition);
		setAllowBeanDefinitionOverriding(originalOverriding);
	}
	
	/**
	 * 覆盖注册 别名 对象
	 */
	@Override
	public void registerAlias(String name, String alias) throws BeanDefinitionStoreException{
		// An alias such as "@replace(x)" pointing at bean y is recorded too; at resolve time
		// transformedBeanName maps it to y, so y's definition ends up under x.
		if(resolveBeanName(alias)){
			boolean originalOverriding = allowAliasOverriding();
			setAllowBeanDefinitionOverriding(true);
			super.registerAlias(name, alias);
			setAllowBeanDefinitionOverriding(originalOverriding);
		}else{
			super.registerAlias(name, alias);
		}
	}
	
	/**
	 * 分析匹配名称，调用策略
	 */
	private boolean resolveBeanName(String beanName){
		for(NameStrategy strategy:nameStrategies){
			// The first matching strategy takes the name, so no name is recorded by both.
			if(strategy.match(beanName)){
				strategy.registerName(beanName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Bean名称处理策略类
	 */
	private abstract class NameStrategy{
		
		private List<String> names = new ArrayList<String>();
		
		/**
		 * 解析名称对应的的 Bean 定义类
		 */
		public void resolveBeanDefinitions() {
			for(String name:names){
				resolveBeanDefinition(name);
			}
		}
		
		/**
		 * 将名称加入该策略名称列表中
		 */
		public void registerName(String name) {
			names.add(name);
		}
		
		/**
		 * 去掉名称的前缀和后缀，返回转换后的 Bean 名称。
		 * @param name 被截取的字符串
		 * @param prefix 前缀，其长度为子串开始的位置
		 * @param suffix 后缀，其长度决定子串结束的位置
		 */
		protected String resolveName(String name, String prefix, String suffix) {
				// For example, "@replace(userService)" minus 9 prefix characters and 1 suffix
				// character gives "userService", which transformedBeanName then maps through any
				// alias to the canonical name.
				int endIndex = name.length() - suffix.length();
				String nameToUse = name.substring(prefix.length(), endIndex);
				return transformedBeanName(nameToUse);
		}
		
		/**
		 * 获取 Bean 描述信息
		 */
		protected String getResourceDescription(String name) {
			StringBuffer buff = new StringBuffer();
			buff.append("bean name: ").append(name);
			// getBeanDefinition throws for an unregistered name, so building this description
			// needs the name to be defined.
			String desc = getBeanDefinition(name).getResourceDescription();
			if (desc != null) {
				buff.append("; defined in ").append(desc);
			}
			return buff.toString();
		}

		protected boolean matching(String name, String prefix, String suffix){
			// Only the prefix test ignores case, so "@Replace(x)" matches, while the suffix must
			// still be a literal ")".
			if(name.toLowerCase().startsWith(prefix) 
					&& name.endsWith(suffix))
				return true;
			return false;
		}

		/**
		 * 解析 Bean 定义
		 */
		protected abstract void resolveBeanDefinition(String name);
		/**
		 * 匹配 Bean 定义
		 */
		public abstract boolean match(String name);
	}
	
	/**
	 * 替换当前上下文环境之前的 Bean 定义
	 */
	private class ReplaceNameStrategy extends NameStrategy{
		private static final String PREFIX = "@replace(";
		private static final String SUFFIX = ")";
		
		@Override
		protected void resolveBeanDefinition(String name) {
			String replaceName = resolveName(name, PREFIX, SUFFIX);
			String beanName = transformedBeanName(name);
			if(logger.isWarnEnabled()){
				logger.warn(new StringBuilder("Overriding bean definition for bean '")
					.append(replaceName).append(" for using @replace': replacing [")
					.append(getResourceDescription(replaceName))
					.append("] with [").append(getResourceDescription(beanName))
					.append("]").toString());
			}
			// The marked definition object is put under x as it is, and the "@replace(x)" entry
			// stays registered too.
			overrideBeanDefinition(replaceName, getBeanDefinition(beanName));
		}

		@Override
		public boolean match(String key) {
			return matching(key, PREFIX, SUFFIX);
		}
	}
	
	/**
	 * 引用前者当前上下文的 Bean 定义
	 */
	private class RefNameStrategy extends NameStrategy{
		private static final String PREFIX = "@ref(";
		private static final String SUFFIX = ")";
		
		@Override
		protected void resolveBeanDefinition(String name) {
			String replaceName = resolveName(name, PREFIX, SUFFIX);
			String beanName = transformedBeanName(name);
			if(logger.isWarnEnabled()){
				logger.warn(new StringBuilder("Overriding bean definition for bean '")
					.append(replaceName).append("' for using @ref: replacing [")
					.append(getResourceDescription(replaceName))
					.append("] with [").append(getResourceDescription(beanName))
					.append("]").toString());
			}
			
			BeanDefinition definition = getBeanDefinition(beanName);
			// A definition that names a parent replaces x outright, as @replace does.
			if(definition.getParentName() != null){
				overrideBeanDefinition(replaceName, definition);
			}else{
				// Otherwise x's own definition takes the @ref settings through overrideFrom, and
				// the merged object is then registered under both x and the marked name.
				BeanDefinition replacedDefinition = getBeanDefinition(replaceName);
				if(replacedDefinition instanceof AbstractBeanDefinition)
					((AbstractBeanDefinition)replacedDefinition).overrideFrom(definition);
				//覆盖原名子类为父类对象
				overrideBeanDefinition(replaceName, replacedDefinition);
				//覆盖子类对象为合并后的定义
				overrideBeanDefinition(beanName, replacedDefinition);
			}
		}

		@Override
		public boolean match(String key) {
			return matching(key, PREFIX, SUFFIX);
		}
	}
	
}

/*
 * Keeps dependent beans keyed by target bean name and returns them one at a time or all together.
 */
package com.selnotix.kmss.framework.plugin.core.factory;

import java.util.Collection;

/**
 * 描述：自定义注入bean
 */
public interface IDependentConfigFactory {

	public void registerDependentBean(String targetBeanName,
			IDependentBean dependentBean);

	public IDependentBean getDependentBean(String targetBeanName);

	public Collection<IDependentBean> getAllDependentBeans();
}

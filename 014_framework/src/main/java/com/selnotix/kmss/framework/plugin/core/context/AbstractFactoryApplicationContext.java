/*
 * Creates a new DefaultListableFactory on each refresh, fills it through loadDefinitions, and then
 * hands it to postProcessFactory, in that order. Until the first refresh, getFactory and
 * loadDefinitions throw IllegalStateException rather than return null.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.support.DefaultListableFactory;

public abstract class AbstractFactoryApplicationContext extends AbstractApplicationContext {

	private DefaultListableFactory factory;

	@Override
	protected final void refreshFactory() throws IllegalStateException {
		// 创建新的工厂
		this.factory = createFactory();
		loadDefinitions();
		postProcessFactory(getFactory());
	}

	@Override
	protected final void closeFactory() {
		// Guards against close being called before any refresh.
		if (this.factory != null) {
			this.factory.destroy();
		}
	}

	/**
	 * Override this to supply a different factory subclass. It is called once per refresh.
	 */
	protected DefaultListableFactory createFactory() {
		return new DefaultListableFactory();
	}

	@Override
	public final IConfigurableListableFactory getFactory() throws IllegalStateException {
		checkFactoryIfNecessary();
		return this.factory;
	}

	private void checkFactoryIfNecessary() throws IllegalStateException {
		if (factory == null) {
			throw new IllegalStateException("The factory is null");
		}
	}

	protected final void loadDefinitions() throws IllegalStateException {
		// 检查工厂可用性
		checkFactoryIfNecessary();
		// 实现工厂加载
		this.loadDefinitions(factory);
	}

	/**
	 * Empty by default. Subclasses read their definitions into the given factory here.
	 */
	protected void loadDefinitions(DefaultListableFactory factory) throws ParseDefinitionException {

	}

}

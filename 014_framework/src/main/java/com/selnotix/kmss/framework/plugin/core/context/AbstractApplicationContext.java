package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.event.PluginContextEvent;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.plugin.core.io.DefaultResourceLoader;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Base context that also loads resources. refresh and close delegate to the factory hooks below,
 * which subclasses override.
 */
public abstract class AbstractApplicationContext extends DefaultResourceLoader implements IConfigurableApplicationContext {

	protected Log logger = LogFactory.getLog(getClass());

	private String displayName;

	public void setDisplayName(String displayName) {
		// A null or empty name is rejected with IllegalArgumentException.
		Assert.hasLength(displayName, "Application context display name must not be empty");
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public void refresh() throws PluginsException, IllegalStateException {
		logger.warn("start the application context");
		// Subclasses rebuild all state here, so each refresh replaces what was loaded before.
		refreshFactory();
		logger.warn("finish the application context");
	}

	@Override
	public void close() {
		logger.warn("closing of the application context");
		closeFactory();
		logger.warn("closed the application context");
	}

	private void publishEvent(PluginContextEvent event) {

	}

	@Override
	public void registerDependentBean(String beanName, IDependentBean dependentBean) {

	}

	@Override
	public IDependentBean getDependentBean(String beanName) {
		return null;
	}

	@Override
	public Collection<IDependentBean> getAllDependentBeans() {
		return null;
	}

	@Override
	public IExtensionPoint getExtensionPoint(String extensionPointId) {
		return null;
	}

	@Override
	public IExtension getExtension(String extensionPointId, String model, String extensionId) {
		return null;
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel) {
		return null;
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel, String plugins) {
		return null;
	}

	@Override
	public IExtensionPoint[] getExtensionPoints() {
		return null;
	}

	@Override
	public void setSafeMode(boolean safeMode) {

	}

	/**
	 * Hook that runs after definitions are loaded. The default does nothing.
	 */
	protected void postProcessFactory(IConfigurableListableFactory factory) {
	}

	/**
	 * AbstractFactoryApplicationContext overrides this to return the built factory, or to throw
	 * before the first refresh.
	 */
	public IConfigurableListableFactory getFactory() throws IllegalStateException {
		return null;
	}

	/**
	 * Called by refresh. Subclasses create and load their factory here.
	 */
	protected void refreshFactory() throws IllegalStateException {
	}

	/**
	 * Called by close.
	 */
	protected void closeFactory() {
	}

}

/*
 * Shared base of the plugin contexts. It owns the display name, the safe-mode flag and the
 * registry of dependent beans, and it sends each extension query to the factory returned by
 * getFactory. refresh first runs refreshFactory, then configures the new factory, then notifies
 * the beans. close shuts the factory down before destroying and dropping the beans. Every access
 * to the bean map is synchronized on the map, and iteration works on copies taken under that lock.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.context.support.FactoryAwareProcessor;
import com.selnotix.kmss.framework.plugin.core.context.support.ServletContextAwareProcessor;
import com.selnotix.kmss.framework.plugin.core.event.ContextRefreshedEvent;
import com.selnotix.kmss.framework.plugin.core.event.PluginContextEvent;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.plugin.core.io.DefaultResourceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Base context that also loads resources. refresh and close delegate to the factory hooks below,
 * which subclasses override. Extension lookups go to the current factory; dependent beans (such
 * as the Spring context) are kept by the context, so they outlive a refresh and receive its
 * ContextRefreshedEvent.
 */
public abstract class AbstractApplicationContext extends DefaultResourceLoader implements IConfigurableApplicationContext {

	/**
	 * Not static, so the log category is the runtime subclass rather than this class.
	 */
	protected Log logger = LogFactory.getLog(getClass());

	private String displayName;

	/**
	 * Insertion order decides the order of event delivery and of destroy calls. Registering an
	 * existing name replaces the bean but keeps its position.
	 */
	private final Map<String, IDependentBean> dependentBeans = new LinkedHashMap<String, IDependentBean>();

	/**
	 * Kept here so that a value set before any factory exists is still applied at the next
	 * refresh.
	 */
	private boolean safeMode = false;

	public void setDisplayName(String displayName) {
		Assert.hasLength(displayName, "Application context display name must not be empty");
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Subclasses rebuild all state in refreshFactory, so each refresh replaces what was loaded
	 * before. The new factory gets the context-aware processors and the safe mode, then the
	 * dependent beans receive a ContextRefreshedEvent.
	 */
	@Override
	public void refresh() throws PluginsException, IllegalStateException {
		logger.warn("start the application context");
		refreshFactory();
		// Must not be null after refreshFactory. The base getFactory returns null, so a concrete
		// context has to override getFactory and refreshFactory together.
		IConfigurableListableFactory factory = getFactory();
		factory.setSafeMode(safeMode);
		factory.addInterceptorProcessor(new FactoryAwareProcessor(this));
		// The factory-aware processor is added first. Web contexts then also get a processor
		// holding the servlet context and config, which may be null if neither was set.
		if (this instanceof AbstractWebApplicationContext) {
			AbstractWebApplicationContext web = (AbstractWebApplicationContext) this;
			factory.addInterceptorProcessor(new ServletContextAwareProcessor(web.getServletContext(),
					web.getServletConfig()));
		}
		publishEvent(new ContextRefreshedEvent(this));
		logger.warn("finish the application context");
	}

	@Override
	public void close() {
		logger.warn("closing of the application context");
		closeFactory();
		// Beans are destroyed after the factory is closed, in registration order.
		for (IDependentBean bean : getAllDependentBeans()) {
			bean.destroy();
		}
		synchronized (dependentBeans) {
			dependentBeans.clear();
		}
		logger.warn("closed the application context");
	}

	/**
	 * Iterates over a snapshot, so a bean that registers another bean while handling the event
	 * does not disturb the loop. The newly registered bean does not receive this event.
	 */
	private void publishEvent(PluginContextEvent event) {
		for (IDependentBean bean : getAllDependentBeans()) {
			bean.publishEvent(event);
		}
	}

	@Override
	public void registerDependentBean(String beanName, IDependentBean dependentBean) {
		synchronized (dependentBeans) {
			dependentBeans.put(beanName, dependentBean);
		}
	}

	@Override
	public IDependentBean getDependentBean(String beanName) {
		synchronized (dependentBeans) {
			return dependentBeans.get(beanName);
		}
	}

	@Override
	public Collection<IDependentBean> getAllDependentBeans() {
		synchronized (dependentBeans) {
			// Returns a copy, so callers may iterate it while other threads register beans.
			return new ArrayList<IDependentBean>(dependentBeans.values());
		}
	}

	@Override
	public IExtensionPoint getExtensionPoint(String extensionPointId) {
		// Each query is sent to whatever factory is current. In AbstractFactoryApplicationContext,
		// getFactory throws IllegalStateException before the first refresh.
		return getFactory().getExtensionPoint(extensionPointId);
	}

	@Override
	public IExtension getExtension(String extensionPointId, String model, String extensionId) {
		return getFactory().getExtension(extensionPointId, model, extensionId);
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel) {
		return getFactory().getExtensions(extensionPointId, templateModel);
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel, String plugins) {
		return getFactory().getExtensions(extensionPointId, templateModel, plugins);
	}

	@Override
	public IExtensionPoint[] getExtensionPoints() {
		return getFactory().getExtensionPoints();
	}

	@Override
	public void setSafeMode(boolean safeMode) {
		this.safeMode = safeMode;
		IConfigurableListableFactory factory;
		// The catch covers subclasses whose getFactory throws before the first refresh. The null
		// check covers the base getFactory, which returns null.
		try {
			factory = getFactory();
		} catch (IllegalStateException e) {
			// No factory yet; refresh applies the stored flag.
			return;
		}
		if (factory != null) {
			factory.setSafeMode(safeMode);
		}
	}

	/**
	 * Hook run after definitions are loaded into a new factory. The default does nothing.
	 */
	protected void postProcessFactory(IConfigurableListableFactory factory) {
	}

	/**
	 * The base version returns null, and subclasses supply the real factory.
	 */
	public IConfigurableListableFactory getFactory() throws IllegalStateException {
		return null;
	}

	/**
	 * Empty hooks, meant to be overridden by factory-backed subclasses to build and tear down the
	 * factory.
	 */
	protected void refreshFactory() throws IllegalStateException {
	}

	protected void closeFactory() {
	}

}

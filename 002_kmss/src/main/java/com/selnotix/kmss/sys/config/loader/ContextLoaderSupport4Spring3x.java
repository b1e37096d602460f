/*
 * Builds the platform's Spring application context, either as the root web context through
 * Spring's ContextLoader or, when no ServletContext is given, as a standalone classpath XML
 * context. initSmartApplicationContext stores a LoadContext holding the plugin factory and
 * framework location map, then starts loading; in the web case ContextLoader calls back into
 * createWebApplicationContext, which reads that LoadContext. Both paths attach a
 * LoadContextAwareProcessor that, during refresh, publishes the context through SpringBeanUtil,
 * hands the location map to the bean factory and registers a DependentSpring wrapper with the
 * plugin factory. DependentSpring relays plugin events into Spring and, on a plugin refresh event,
 * runs ContextLoadedListener beans in a fixed order.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.plugin.core.event.ContextRefreshedEvent;
import com.selnotix.kmss.framework.plugin.core.event.PluginContextEvent;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentConfigFactory;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;
import com.selnotix.kmss.framework.spring.event.PluginWraperEvent;
import com.selnotix.kmss.framework.spring.loader.LookupClassPathXmlApplicationContext;
import com.selnotix.kmss.framework.spring.loader.LookupXmlWebApplicationContext;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Spring3.x环境下的上下文加载器，在这里控制加载过程
 */
public class ContextLoaderSupport4Spring3x extends ContextLoader {

    public static final String FRAME_NAME = "spring";

    /**
     * 优先级排序
     */
    @SuppressWarnings("unchecked")
    private class OrderComparator implements Comparator<ContextLoadedListener> {

        /**
         * Ascending by order value, using comparisons instead of subtraction so extreme values
         * such as Integer.MIN_VALUE cannot overflow; orders 10, -5 and 0 sort as -5, 0, 10.
         */
        @Override
        public int compare(ContextLoadedListener o1, ContextLoadedListener o2) {
            int i1 = getOrder(o1);
            int i2 = getOrder(o2);
            return (i1 > i2 ? 1 : (i1 < i2 ? -1 : 0));
        }

        /**
         * Non-Ordered listeners get Integer.MAX_VALUE and sort last; Collections.sort is stable,
         * so ties keep their lookup order.
         */
        private int getOrder(ContextLoadedListener obj) {
            if (obj instanceof Ordered) {
                return ((Ordered) obj).getOrder();
            }
            return Integer.MAX_VALUE;
        }
    }

    private String[] configLocations = null;

    /**
     * Assigned by initSmartApplicationContext before loading starts; createWebApplicationContext
     * dereferences it, so the web path works only when entered through
     * initSmartApplicationContext.
     */
    private LoadContext loader = null;

    public ApplicationContext initSmartApplicationContext(
            ServletContext servletContext, String[] configLocations,
            IDependentConfigFactory plugin) {
        return initSmartApplicationContext(servletContext, configLocations,
                plugin, null);
    }

    /**
     * Returns the context held by the LoadContext, refreshed here in the standalone case or by
     * ContextLoader in the web case.
     */
    public ApplicationContext initSmartApplicationContext(
            ServletContext servletContext, String[] configLocations,
            IDependentConfigFactory plugin, Map<FrameworkName, String[]> locations) {
        // The field must be set before initLoad runs, because in the web case Spring calls
        // createWebApplicationContext from inside initLoad and that method reads this.loader.
        this.loader = new LoadContext(servletContext, configLocations, plugin,
                locations);
        this.loader.initLoad(servletContext, configLocations, locations, plugin);
        return this.loader.cac;
    }

    /**
     * Stores the locations for getConfigLocations, then lets ContextLoader build, refresh and
     * register the root context; ContextLoader throws IllegalStateException if one is already
     * registered in the ServletContext.
     */
    private WebApplicationContext initWebApplicationContext(
            ServletContext servletContext, String[] configLocations) throws IllegalStateException, BeansException {
        this.configLocations = configLocations;
        return super.initWebApplicationContext(servletContext);
    }

    /**
     * Called back by ContextLoader; the processor is added before ContextLoader refreshes the
     * context, which is when Spring runs it.
     */
    protected WebApplicationContext createWebApplicationContext(ServletContext servletContext) throws BeansException {

        LookupXmlWebApplicationContext wac = getWebApplicationContext(servletContext);
        wac.setServletContext(servletContext);

        String[] cfgLocations = getConfigLocations(servletContext);

        // With neither explicit locations nor the init parameter, the context keeps its own
        // default locations.
        if (cfgLocations != null){
            wac.setConfigLocations(cfgLocations);
        }
        wac.addBeanFactoryPostProcessor(new LoadContextAwareProcessor(this.loader.locations,
                this.loader.plugin, wac));

        return wac;
    }

    /**
     * Without a contextClass init parameter the default type is used; a configured class is
     * resolved by Spring's determineContextClass and rejected unless it is
     * LookupXmlWebApplicationContext or a subclass, since the caller needs that type.
     */
    private LookupXmlWebApplicationContext getWebApplicationContext(ServletContext servletContext) throws BeansException {
        String contextClassName = servletContext.getInitParameter(CONTEXT_CLASS_PARAM);
        if (contextClassName == null) {
            return new LookupXmlWebApplicationContext();
        }
        Class<?> contextClass = determineContextClass(servletContext);
        if (!LookupXmlWebApplicationContext.class.isAssignableFrom(contextClass)) {
            throw new ApplicationContextException(
                    "Custom context class [" + contextClass.getName() +
                            "] is not of type LookupXmlWebApplicationContext");
        }
        return (LookupXmlWebApplicationContext) BeanUtils.instantiateClass(contextClass);
    }

    /**
     * Locations passed to initWebApplicationContext win; otherwise contextConfigLocation is split
     * on commas, semicolons and whitespace, so "a.xml, b.xml" yields ["a.xml", "b.xml"]. Returns
     * null when both are absent.
     */
    private String[] getConfigLocations(ServletContext servletContext) {
        String[] cfgLocations = this.configLocations;
        if (cfgLocations == null && servletContext != null) {
            String configLocation = servletContext.getInitParameter(CONFIG_LOCATION_PARAM);
            if (configLocation != null) {
                cfgLocations = StringUtils.tokenizeToStringArray(configLocation, ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS);
            }
        }
        return cfgLocations;
    }

    /**
     * The standalone context is refreshed in initLoad only after the post-processor has been
     * added.
     */
    private ConfigurableApplicationContext initApplicationContext(
            String[] configLocations) {
        return new LookupClassPathXmlApplicationContext(
                getSafeLocations(configLocations), false);
    }

    private String[] getSafeLocations(String[] configLocations) {
        String[] cfgLocations = configLocations;
        if (cfgLocations == null) {
            cfgLocations = new String[0];
        }
        return cfgLocations;
    }

    private class LoadContext {

        private ConfigurableApplicationContext cac;

        private String[] configLocations;

        private ServletContext servletContext;

        private IDependentConfigFactory plugin;

        private Map<FrameworkName, String[]> locations;

        private LoadContext(ServletContext servletContext,
                            String[] configLocations, IDependentConfigFactory plugin,
                            Map<FrameworkName, String[]> locations) {
            super();
            this.servletContext = servletContext;
            this.configLocations = configLocations;
            this.plugin = plugin;
            this.locations = locations;
        }

        /**
         * Only the standalone branch adds the processor and refreshes here; in the web branch both
         * already happened inside initLoadContextHelper.
         */
        public void initLoad(ServletContext servletContext,
                             String[] configLocations,
                             Map<FrameworkName, String[]> locations,
                             IDependentConfigFactory plugin) {
            ConfigurableApplicationContext cacToUse = initLoadContextHelper(
                    servletContext, configLocations);
            if (servletContext == null) {
                cacToUse.addBeanFactoryPostProcessor(new LoadContextAwareProcessor(locations,
                        plugin, cacToUse));
                cacToUse.refresh();
            }
            cac = cacToUse;
        }

        /**
         * A null ServletContext selects the classpath context; otherwise the web result is cast
         * back, which createWebApplicationContext guarantees is valid.
         */
        private ConfigurableApplicationContext initLoadContextHelper(
                ServletContext servletContext, String[] configLocations) {
            if (servletContext == null) {
                return initApplicationContext(configLocations);
            }

            return (LookupXmlWebApplicationContext) initWebApplicationContext(
                    servletContext, configLocations);
        }
    }

    /**
     * 向Bean工厂设置框架配置位置，并注册Spring依赖Bean
     */
    private class LoadContextAwareProcessor implements BeanFactoryPostProcessor {

        /**
         * May be null, in which case the bean factory is not given locations; a null plugin
         * factory likewise skips registration.
         */
        private final Map<FrameworkName, String[]> frameLoactions;

        private final IDependentConfigFactory pluginFactory;

        private final ConfigurableApplicationContext springContext;

        public LoadContextAwareProcessor(
                Map<FrameworkName, String[]> frameLoactions,
                IDependentConfigFactory pluginFactory,
                ConfigurableApplicationContext springContext) {
            super();
            this.frameLoactions = frameLoactions;
            this.pluginFactory = pluginFactory;
            this.springContext = springContext;
        }

        /**
         * Spring invokes this during refresh once bean definitions are loaded; the location map
         * only reaches bean factories implementing IConfigLocationAware.
         */
        @Override
        public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
            // The context is reachable through SpringBeanUtil before any bean is created.
            SpringBeanUtil.setApplicationContext(this.springContext);
            if ((beanFactory instanceof IConfigLocationAware)
                    && (this.frameLoactions != null)) {

                ((IConfigLocationAware) beanFactory)
                        .setConfigLocationMap(this.frameLoactions);

            }

            if (this.pluginFactory != null) {
                // Registered under "spring"; the wrapper exposes the context, relays plugin events
                // into it and closes it on destroy.
                this.pluginFactory.registerDependentBean(FRAME_NAME,
                        new DependentSpring(this.springContext));
            }
        }
    }

    private class DependentSpring implements IDependentBean {

        private final ConfigurableApplicationContext factory;
        /**
         * Null until the first plugin ContextRefreshedEvent, then filled once and reused, so
         * listener beans defined later are not picked up.
         */
        private List<ContextLoadedListener> loadedListeners = null;

        public DependentSpring(ConfigurableApplicationContext factory) {
            super();
            this.factory = factory;
        }

        @Override
        public Object getBean() {
            return this.factory;
        }

        /**
         * Every plugin event is first published into Spring wrapped in a PluginWraperEvent; only
         * the plugin's own ContextRefreshedEvent, not Spring's, then triggers afterContextLoaded
         * on each listener in findLoadedListeners order, and an exception from one stops the rest.
         */
        @Override
        public void publishEvent(PluginContextEvent event) {
            this.factory.publishEvent(new PluginWraperEvent(event));

            if(event instanceof ContextRefreshedEvent) {
                List<ContextLoadedListener> listeners = this.findLoadedListeners();
                for(ContextLoadedListener listener:listeners) {
                    listener.afterContextLoaded();
                }
            }
        }

        /**
         * 查找可加载的监听
         * <p>
         *     将查找的ContextLoaderListener按照以下顺序进行优先加载
         *     0- 按优先级排序的可加载监听
         *     1- 无优先级无执行顺序排序的可加载监听
         *     2- 按执行顺序排序的可加载监听
         * </p>
         * <p>
         *     低优先级可加载监听可以检测到高优先级已完成的状态
         * </p>
         * @return 排序后的可加载监听
         */
        private List<ContextLoadedListener> findLoadedListeners() {
            if (this.loadedListeners == null) {
                this.loadedListeners = new ArrayList<>();
                // Includes non-singleton listener beans but does not initialize FactoryBeans or
                // lazy beans just to check their type; getBean below then creates each match.
                String[] listenerNames = this.factory.getBeanNamesForType(ContextLoadedListener.class, true, false);
                List<ContextLoadedListener> priorityOrderedListeners = new ArrayList<>();
                List<ContextLoadedListener> orderedListeners = new ArrayList<>();
                List<ContextLoadedListener> nonOrderedListeners = new ArrayList<>();
                for (String listenerName : listenerNames) {
                    Object listener = this.factory.getBean(listenerName);
                    // PriorityOrdered extends Ordered, so it must be tested first or every
                    // priority listener would land in the Ordered group.
                    if (listener instanceof PriorityOrdered) {
                        priorityOrderedListeners.add((ContextLoadedListener) listener);
                    } else if (listener instanceof Ordered) {
                        orderedListeners.add((ContextLoadedListener) listener);
                    } else {
                        nonOrderedListeners.add((ContextLoadedListener) listener);
                    }
                }
                // 先排序PriorityOrdered的监听
                Collections.sort(priorityOrderedListeners, new OrderComparator());

                // Resulting order: sorted PriorityOrdered, unordered in lookup order, then sorted
                // Ordered; PriorityOrdered(5), plain X and Ordered(-1) run as 5, X, -1, since
                // Ordered values never move ahead of unordered listeners.
                this.loadedListeners.addAll(priorityOrderedListeners);
                this.loadedListeners.addAll(nonOrderedListeners);
                Collections.sort(orderedListeners, new OrderComparator());
                this.loadedListeners.addAll(orderedListeners);
            }
            return this.loadedListeners;
        }

        /**
         * Closing the wrapped context destroys its singletons and publishes Spring's close event.
         */
        @Override
        public void destroy() {
            if (this.factory != null) {
                this.factory.close();
            }
        }

    }

}

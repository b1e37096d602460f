/*
 * Builds a plugin container from XML files on the class path, passing the given locations to the
 * parent context. It hooks into two steps of the parent's startup. When the definition reader is
 * prepared, it gets an XmlReaderInterceptor. When the factory is post-processed, it receives the
 * extension validator, the point and extension plots, a from-attribute load-point interceptor and
 * an ExtensionHolder registry processor.
 */
package com.selnotix.kmss.framework.service.plugin.loader;

import com.selnotix.kmss.framework.plugin.core.context.ClassPathXmlApplicationContext;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlDefinitionReader;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionHolder;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionPlot;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionPointPlot;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionValidator;
import com.selnotix.kmss.framework.service.plugin.config.FromAttributeInterceptor;
import com.selnotix.kmss.framework.service.plugin.config.XmlReaderInterceptor;

/**
 * 基于类路径 XML 配置的插件上下文容器实现
 * 
 */
public class ClassPathXmlApplicationPluginContext extends ClassPathXmlApplicationContext {

	public ClassPathXmlApplicationPluginContext(String[] configLocations) {
		super(configLocations);
	}
	
	@Override
	protected void initDefinitionReader(IXmlDefinitionReader reader) {
        //设置 XML 读取拦截器
        reader.setReaderInterceptor(new XmlReaderInterceptor());
	}

	/**
	 * 注册解析器、处理类等
	 */
	@Override
	protected void postProcessFactory(IConfigurableListableFactory beanFactory) {
        // The parent's post-processing runs first, so the plugin parts are placed on a factory the
        // base context has already prepared.
        super.postProcessFactory(beanFactory);
        //注册插件解析器
        beanFactory.setDefaultValidator(new ExtensionValidator());
        beanFactory.setExtensionPointPlot(new ExtensionPointPlot());
        beanFactory.setDefaultExtensionPlot(new ExtensionPlot());
        //注册配置加载来源辅助类
        beanFactory.addLoadPointInterceptor(new FromAttributeInterceptor());
        //注册插件持有类
        beanFactory.addRegistryProcessor(new ExtensionHolder());
	}
	
}

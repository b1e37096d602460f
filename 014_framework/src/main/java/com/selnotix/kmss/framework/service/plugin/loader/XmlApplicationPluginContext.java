/*
 * Gives the plain XML context the same plugin setup as the class-path variant, with a no-argument
 * constructor. Its definition reader gets validation mode 1 as well as the XmlReaderInterceptor.
 * During factory post-processing it installs the extension validator, both plots, the
 * from-attribute load-point interceptor and the ExtensionHolder registry processor.
 */
package com.selnotix.kmss.framework.service.plugin.loader;

import com.selnotix.kmss.framework.plugin.core.context.XmlApplicationContext;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlDefinitionReader;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionHolder;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionPlot;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionPointPlot;
import com.selnotix.kmss.framework.service.plugin.config.ExtensionValidator;
import com.selnotix.kmss.framework.service.plugin.config.FromAttributeInterceptor;
import com.selnotix.kmss.framework.service.plugin.config.XmlReaderInterceptor;

public class XmlApplicationPluginContext extends XmlApplicationContext {

	@Override
	protected void initDefinitionReader(IXmlDefinitionReader reader) {
		//设置校验模式
		reader.setValidationMode(1);
		//设置 XML 读取拦截器
		reader.setReaderInterceptor(new XmlReaderInterceptor());
	}

	/**
	 * 注册解析器、处理类等
	 */
	@Override
	protected void postProcessFactory(IConfigurableListableFactory beanFactory) {
		// Parent post-processing comes first, and the setters after it then put the plugin
		// validator and plots on the factory.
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

/*
 * Web application context whose bean factory is a KmssLookupListableBeanFactory built over the
 * parent's internal bean factory; it also keeps a deprecated routine that re-adds listeners to the
 * context.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.spring.loader.LookupXmlWebApplicationContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationListener;

public class KmssLookupXmlWebApplicationContext extends LookupXmlWebApplicationContext {
	private final Logger logger = LoggerFactory.getLogger(KmssLookupXmlWebApplicationContext.class);
	/**
	 * 使用KmssLookupListableBeanFactory作为Bean工厂
	 */
    @Override
    protected DefaultListableBeanFactory createBeanFactory() {
        return new KmssLookupListableBeanFactory(getInternalParentBeanFactory());
    }
    
    /**
     * Its name differs from Spring's registerListeners, so it does not override that method. It
     * first re-adds the listeners the context already holds, then looks up every
     * ApplicationListener bean, including non-singletons, without eager initialization for type
     * checks, and adds each one; getBeansOfType creates the matched beans.
     */
    @Deprecated
	protected void registerListenersx() {
		// 先注册已知的监听
		Collection<ApplicationListener<?>> first = this.getApplicationListeners();
		if(this.logger.isDebugEnabled()) {
			Iterator<?> it=first.iterator();
			while(it.hasNext()) {
				this.logger.debug(new StringBuilder().append("First actual listener: ").append(it.next()).toString());
			}
		}
		Iterator<?> it=first.iterator();
		while(it.hasNext()) {
			this.addApplicationListener((ApplicationListener<?>)it.next());
		}
		// 剩余部分采用延迟初始化
		@SuppressWarnings("rawtypes")
		Map<String,ApplicationListener> beansOfType = this
				.getBeansOfType(ApplicationListener.class, true, false);
		Collection<ApplicationListener> listenerBeans = beansOfType.values();
		if(this.logger.isDebugEnabled()) {
			for(Map.Entry<String,ApplicationListener> entry:beansOfType.entrySet()) {
				this.logger.debug(new StringBuilder().append("Delay initialized listener: ").append(entry.getKey()).append("--").append(entry.getValue()).toString());
			}
		}
		for (ApplicationListener<?> listener : listenerBeans) {
			this.addApplicationListener(listener);		
		}

	}
}

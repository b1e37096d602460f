/*
 * At Spring start-up, appends this bean's modulePath to the semicolon-separated allowModules
 * property of the pdaModuleSelectDialog bean, if that bean exists.
 */
package com.selnotix.kmss.sys.mobile.service.spring;

import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class SysMobileModuleRegisterService implements InitializingBean {

	private static final Log logger = LogFactory.getLog(SysMobileModuleRegisterService.class);
	
	private String modulePath = null;
	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public void afterPropertiesSet() throws Exception {
		Object pdaBean = null;
		try {
			pdaBean = SpringBeanUtil.getBean("pdaModuleSelectDialog");
		}catch(Exception e) {
			// A lookup failure is only logged, and registration is skipped.
			pdaBean = null;
			logger.warn("当前系统无移动组件模块，模块移动注册功能失效", e);
		}
		if(pdaBean != null) {
			String modules = (String) PropertyUtils.getProperty(pdaBean, "allowModules");
			// An empty or missing list is left unchanged; "a;b" with modulePath "c" becomes
			// "a;b;c".
			if(StringUtil.isNotNull(modules)) {
				modules += ";" + modulePath;
				PropertyUtils.setProperty(pdaBean, "allowModules", modules);
			}
		}
	}
}

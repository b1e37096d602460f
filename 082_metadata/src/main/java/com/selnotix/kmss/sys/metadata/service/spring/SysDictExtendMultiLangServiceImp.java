/*
 * Passes multi-language set and get requests to the first registered
 * ISysDictExtendMultiLangHandler that accepts the property, and does nothing while language
 * support is disabled. The handler list is filled from Spring beans on context refresh. It is also
 * looked up again at call time whenever it is empty.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.service.ISysDictExtendMultiLangHandler;
import com.selnotix.kmss.sys.metadata.service.ISysDictExtendMultiLangService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class SysDictExtendMultiLangServiceImp implements
		ISysDictExtendMultiLangService, ApplicationListener {


	@Override
	public void setMultiLang(SysDictExtendProperty dictExtendProperty,
			Object val) {
		// Saving consults only the two-argument support. A handler that matches only through the
		// three-argument form is never chosen here.
		if(SysLangUtil.isLangEnabled()) {
			loadMultiLangHandler();
			String propertyType = dictExtendProperty.getType();
			String businessType = dictExtendProperty.getBusinessType();
			// The first matching handler wins, so the order of the bean lookup decides which
			// handler is used when several accept the same type.
			for (ISysDictExtendMultiLangHandler sysDictExtendMultiLangHandler : handlers) {
				if (sysDictExtendMultiLangHandler
						.support(propertyType, businessType)) {
					sysDictExtendMultiLangHandler.setMultiLangVals(
							dictExtendProperty, val);
					break;
				}
			}
		}
	}


	@Override
	public Object getMultiLang(SysDictExtendProperty dictExtendProperty,
			Object val, Map<String, Object> modelData) {
		if(SysLangUtil.isLangEnabled()) {
			loadMultiLangHandler();
			String propertyType = dictExtendProperty.getType();
			String businessType = dictExtendProperty.getBusinessType();
			String currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
			for (ISysDictExtendMultiLangHandler sysDictExtendMultiLangHandler : handlers) {
				// Reading also tries the three-argument support. The result is the handler's
				// return value, or null when language support is off or no handler matches, rather
				// than the original val.
				if (sysDictExtendMultiLangHandler
						.support(propertyType, businessType) || sysDictExtendMultiLangHandler
						.support(dictExtendProperty, propertyType, businessType)) {
					return sysDictExtendMultiLangHandler.getMultiLangVals(
							dictExtendProperty, val, currentLocaleCountry, modelData);
				}
			}
		}
		return null;
	}
	
	/**
	 * The list is replaced as a whole by each lookup, not modified in place.
	 */
	private List<ISysDictExtendMultiLangHandler> handlers = new ArrayList<ISysDictExtendMultiLangHandler>();

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event != null && event instanceof ContextRefreshedEvent) {
			handlers = SpringBeanUtil
					.getBeansForType(ISysDictExtendMultiLangHandler.class);
		}
	}
	
	private void loadMultiLangHandler() {
		// While no handler beans are found, every call repeats the lookup.
		if (ArrayUtil.isEmpty(handlers)) {
			handlers = SpringBeanUtil
					.getBeansForType(ISysDictExtendMultiLangHandler.class);
		}
	}

}

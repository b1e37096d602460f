/*
 * Gives each HTTP session one adapter per login-template key. by reads the key parameter and fails
 * through Assert when it is missing. It returns the adapter stored in the session, creating it
 * with byKey on first use. Creation happens under a class-wide lock with a second check, so
 * concurrent requests build only one adapter. byKey maps "1" to "5" to the five adapters and
 * throws for any other key.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateAdapter;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.Assert;

public class SysLoginTemplateAdapterHelper{

	private static final String ADAPTER_SESSION_KEY = SysLoginTemplateAdapter.class.getCanonicalName();
	
	public static ISysLoginTemplateAdapter by(HttpServletRequest request) throws Exception{
		String key = request.getParameter("key");
		Assert.notNull(key, "登录模板key值不能为空");
		
		// For key "2" the attribute name is the canonical name of SysLoginTemplateAdapter followed
		// by "-2".
		String tmpKey = ADAPTER_SESSION_KEY + "-" + key;
		Object obj = request.getSession().getAttribute(tmpKey);
		if(obj == null){
			synchronized (SysLoginTemplateAdapterHelper.class) {
				obj = request.getSession().getAttribute(tmpKey);
				if(obj == null){
					obj = byKey(key);
					request.getSession().setAttribute(tmpKey, obj);
				}
			}
		}
		return (ISysLoginTemplateAdapter)obj;
	}
	
	private static ISysLoginTemplateAdapter byKey(String key) throws Exception{
		if("1".equals(key)){
			return new SysLoginSingleAdapter();
		}else if("2".equals(key)){
			return new SysLoginSingleRandomAdapter();
		}else if("3".equals(key)){
			return new SysLoginMultiAdapter();
		}else if("4".equals(key)){
			return new SysLoginSingleHorizontalAdapter();
		}else if("5".equals(key)){
			return new SysLoginSingleFullScreenAdapter();
		}else{
			throw new Exception("未找到登录模板处理类");
		}
	}
}

/*
 * Base class for the SSO client filters in this package. It supplies an empty onAppChangeUser hook
 * and getConfigProperty, which subclasses call from init to read required settings and to stop
 * with a ServletException when one is missing.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOFilter;
import com.selnotix.kmss.util.StringUtil;

import java.util.Properties;

import javax.servlet.ServletException;

/**
 * 所有过滤器的基类
 *
 */
public abstract class AbstractFilter implements EKPSSOFilter {
	
	public AbstractFilter() {
		
	}
	
	/**
	 * Left empty, so a subclass overrides it only if it has to react when the application's user
	 * changes.
	 */
	@Override
    public void onAppChangeUser(EKPSSOContext context) {
	}
	/**
	 * 获取必需的配置项，未配置时抛出异常
	 * @param prop
	 * @param key
	 * @return
	 * @throws ServletException
	 */
	public String getConfigProperty(Properties prop,String key) throws ServletException{
        String value = prop.getProperty(key);
        // When isNull reports the value as unset, the exception message names the missing key, so
        // the configuration can be corrected.
        if(StringUtil.isNull(value)){
        	throw new ServletException(new StringBuilder("SSO客户端配置文件中，未配置").append(key).append("属性").toString());
        }
        return value;
	}

}

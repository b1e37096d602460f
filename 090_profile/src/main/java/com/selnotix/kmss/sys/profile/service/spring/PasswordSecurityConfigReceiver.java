/*
 * Keeps Browser's top-level browser list in line with the custom browser setting. At bean startup
 * it reads the value from PasswordSecurityConfig; on each cluster message it applies the value
 * carried in PasswordSecurityConfigMessage.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.log.util.ua.Browser;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;

import org.springframework.beans.factory.InitializingBean;

public class PasswordSecurityConfigReceiver extends DefaultMessageReceiver implements InitializingBean {
	
	public void receiveMessage(IMessage message) throws Exception {
		// Assumes every message routed here is a PasswordSecurityConfigMessage; any other type
		// throws ClassCastException.
		PasswordSecurityConfigMessage _message = (PasswordSecurityConfigMessage) message;
		Browser.resetTopLevelBrowsers(_message.getKmssCustomBrowser());
    }
	
	public void afterPropertiesSet() throws Exception {
		// 初始化更新自定义浏览器类型
		String customBrowser = PasswordSecurityConfig.newInstance().getKmssCustomBrowser();
		Browser.resetTopLevelBrowsers(customBrowser);
	}
}

/*
 * Cluster message that carries the kmssCustomBrowser setting string;
 * PasswordSecurityConfigReceiver casts incoming messages to this type and passes the value to
 * Browser.resetTopLevelBrowsers.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public class PasswordSecurityConfigMessage implements IMessage {

	private static final long serialVersionUID = -3935479788299443574L;

	public PasswordSecurityConfigMessage(String kmssCustomBrowser) {
		this.kmssCustomBrowser = kmssCustomBrowser;
	}

	private String kmssCustomBrowser = null;

	public String getKmssCustomBrowser() {
		return kmssCustomBrowser;
	}

	public void setKmssCustomBrowser(String kmssCustomBrowser) {
		this.kmssCustomBrowser = kmssCustomBrowser;
	}
	
}

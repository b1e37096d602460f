/*
 * Gives third-party login providers default behaviour, so a subclass need only supply key, name,
 * iconUrl and the no-argument loginUrl. Each overload that takes a language, service ID or request
 * ignores that argument and delegates to its no-argument form. The flags default to not default,
 * configured on and login off.
 */
package com.selnotix.kmss.sys.profile.interfaces;

import javax.servlet.http.HttpServletRequest;

/**
 * 第三方登录接口抽象类，提供默认实现
 * 
 */
public abstract class AbstractThirdLogin implements IThirdLogin {

	@Override
	public String name(String lang) {
		return name();
	}

	@Override
	public void setName(String name) throws Exception {

	}

	@Override
	public boolean isDefault() throws Exception {
		return false;
	}

	@Override
	public boolean cfgEnable() throws Exception {
		return true;
	}

	@Override
	public boolean cfgEnable(String serviceId) throws Exception {
		return cfgEnable();
	}

	@Override
	public boolean loginEnable() throws Exception {
		return false;
	}

	@Override
	public boolean loginEnable(String lang) throws Exception {
		return loginEnable();
	}

	/**
	 * Returns false, so callers see the change as not applied unless a subclass overrides this.
	 */
	@Override
	public boolean setLoginEnable(boolean loginEnable) throws Exception {
		return false;
	}

	@Override
	public boolean setLoginEnable(boolean loginEnable, String serviceId)
			throws Exception {
		return setLoginEnable(loginEnable);
	}

	@Override
	public String loginUrl(String lang) throws Exception {
		return loginUrl();
	}

	@Override
	public boolean isDefaultLang() throws Exception {
		return true;
	}

	@Override
	public String loginUrl(HttpServletRequest request) throws Exception {
		return loginUrl();
	}
	
}

/*
 * Holds login page settings as string values in the app config store through getValue and
 * setValue, and names the page that edits them. Login mode and the custom template switch fall
 * back to defaults when unset, while the download-link flag lives only in the object.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginConfig extends BaseAppConfig {
	private static final Log logger = LogFactory.getLog(LoginConfig.class);

	public LoginConfig() throws Exception {
	}

	/**
	 * 登录模式（单页登录）
	 */
	public final static int LOGIN_SINGLE = 1;
	/**
	 * 登录模式（随机单页登录）
	 */
	public final static int LOGIN_SINGLE_RANDOM = 2;
	/**
	 * 登录模式（多页登录）
	 */
	public final static int LOGIN_MULTI = 3;
	/**
	 * 登录模式（单页横版登录）
	 */
	public final static int LOGIN_SINGLE_HORIZONTAL = 4;
	/**
	 * 登录模式（单页全屏登录）
	 */
	public final static int LOGIN_SINGLE_FULL_SCREEN = 5;

	/**
	 * Not written to the config store, so each new instance starts with false until the setter is
	 * called.
	 */
	private boolean showDownLoad = false;
	private String downloadUrl;
	private String downLoadName;
	private String hiddenLang;

	/**
	 * 登录模式，未配置时默认为随机单页登录
	 * 
	 * @return
	 */
	public int getLoginModel() {
		// Falls back to LOGIN_SINGLE_RANDOM, which is 2; a stored "3" yields multi-page mode.
		return StringUtil.getIntFromString(getValue("login_model"),
				LOGIN_SINGLE_RANDOM);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/profile/portal/login_config_iframe.jsp";
	}

	public boolean getShowDownLoad() {
		return showDownLoad;
	}

	public void setShowDownLoad(boolean showDownLoad) {
		this.showDownLoad = showDownLoad;
	}

	/**
	 * These getters read stored values, which the matching setters set.
	 */
	public String getDownloadUrl() {
		return this.getValue("downloadUrl");
	}

	public void setDownloadUrl(String downloadUrl) {
		// The field copy is never read back; the getter returns the stored value.
		this.downloadUrl = downloadUrl;
		setValue("downloadUrl", downloadUrl);
	}

	public String getDownLoadName() {
		return this.getValue("downLoadName");
	}

	public void setDownLoadName(String downLoadName) {
		this.downLoadName = downLoadName;
		setValue("downLoadName", downLoadName);
	}

	public void setCustomLoginTemplateEnable(String customLoginTemplateEnable) {
		setValue("customLoginTemplateEnable", customLoginTemplateEnable);
	}

	public String getCustomLoginTemplateEnable() {
		String customLoginTemplateEnable = getValue(
				"customLoginTemplateEnable");
		// An unset value reads as "true", so custom templates count as enabled until another value
		// is stored.
		if (StringUtil.isNull(customLoginTemplateEnable)) {
			customLoginTemplateEnable = "true";
		}
		return customLoginTemplateEnable;
	}

	public String getHiddenLang() {
		return this.getValue("hiddenLang");
	}

	public void setHiddenLang(String hiddenLang) {
		this.hiddenLang = hiddenLang;
		setValue("hiddenLang", hiddenLang);
	}


}

package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.util.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes one personal-space entry: navigation label key, sort order, display flag, model class
 * name, page URL, module path and icon. The label itself has no setter. getNavMessage resolves it
 * from the key through ResourceUtil on every read.
 */
public class KmsPersonal {

	private static final Logger logger = LoggerFactory
			.getLogger(KmsPersonal.class);

	private String navMessageKey;

	private Integer order;

	/**
	 * Boxed Boolean, so it is null when unset, and callers must tell that apart from false.
	 */
	private Boolean canDisplay;

	private String modelClass;

	/**
	 * @return 个人空间页面
	 */
	private String personalUrl;

	/**
	 * @return 模块地址
	 */
	private String modulePath;

	/**
	 * @return 名称
	 */
	private String navMessage;
	
	/**
	 * @return 个人空间图标
	 */
	private String icon;
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getNavMessageKey() {
		return navMessageKey;
	}

	public String getPersonalUrl() {
		return personalUrl;
	}

	public void setPersonalUrl(String personalUrl) {
		this.personalUrl = personalUrl;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	/**
	 * Overwrites navMessage with a fresh lookup on each call. If the lookup throws, the key is
	 * logged and the previously resolved label is returned, or null if none was resolved.
	 */
	public String getNavMessage() {
		try {
			navMessage = ResourceUtil.getString(navMessageKey);
		} catch (Exception e) {
			logger.error("获取资源messageKey:" + navMessageKey + "发生错误");
		}
		return navMessage;
	}

	public void setNavMessageKey(String navMessageKey) {
		this.navMessageKey = navMessageKey;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Boolean getCanDisplay() {
		return canDisplay;
	}

	public void setCanDisplay(Boolean canDisplay) {
		this.canDisplay = canDisplay;
	}

	public String getModelClass() {
		return modelClass;
	}

	public void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}

}

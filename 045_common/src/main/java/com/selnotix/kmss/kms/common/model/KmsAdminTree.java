package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.util.ResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 管理员导航
 * 
 */
public class KmsAdminTree {

	/**
	 * logger
	 */
	private static final Log logger = LogFactory.getLog(KmsAdminTree.class);

	/**
	 * 管理员导航资源
	 */
	private String navMessageKey;

	/**
	 * 排序
	 */
	private Integer order;

	/**
	 * 是否可用
	 */
	private Boolean canDisplay;

	/**
	 * 模型类
	 */
	private String modelClass;

	/**
	 * 管理员url
	 */
	private String adminTreeUrl;

	public String getAdminTreeUrl() {
		return adminTreeUrl;
	}

	public void setAdminTreeUrl(String adminTreeUrl) {
		this.adminTreeUrl = adminTreeUrl;
	}

	/**
	 * Returns the text that the stored key resolves to; the key itself is kept, so every call
	 * looks up the same key.
	 */
	public String getNavMessageKey() {
		try {
			return ResourceUtil.getString(navMessageKey);
		} catch (Exception ex) {
			// On failure the key itself is returned.
			logger.error("获取资源messageKey:" + navMessageKey + "发生错误");
		}
		return navMessageKey;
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

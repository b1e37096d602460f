/*
 * Describes one module entry for navigation: id, sort order, index page, module path, link target,
 * and message keys for its title and navigation label. The title and label have no setters. Each
 * getter resolves its key through ResourceUtil on every call and stores the result in a field.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.util.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsModule {

	private static final Logger logger = LoggerFactory.getLogger(KmsModule.class);

	private String fdId;

	private Integer order;

	private String titleMessageKey;

	private String navMessageKey;
	
	private String navMessage;

	private String indexPage;

	private String modulePath;

	private String target;

	private String title;

	public String getTitleMessageKey() {
		return titleMessageKey;
	}

	/**
	 * Looks up the title again on each call and overwrites the field. If the lookup throws, the
	 * error is logged with the key, and the value from the last successful lookup is returned.
	 * Before any success, that value is null.
	 */
	public String getTitle() {
		try {
			title = ResourceUtil.getString(titleMessageKey);
		} catch (Exception e) {
			logger.error("获取资源messageKey:" + titleMessageKey + "发生错误");
		}
		return title;
	}
	
	/**
	 * Works like getTitle, using navMessageKey. A failed lookup is logged and the earlier label,
	 * or null, is returned.
	 */
	public String getNavMessage(){
		try {
			navMessage = ResourceUtil.getString(navMessageKey);
		} catch (Exception e) {
			logger.error("获取资源messageKey:" + navMessageKey + "发生错误");
		}
		return navMessage;
	}
	

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public void setTitleMessageKey(String titleMessageKey) {
		this.titleMessageKey = titleMessageKey;
	}

	public String getNavMessageKey() {
		return navMessageKey;
	}

	public void setNavMessageKey(String navMessageKey) {
		this.navMessageKey = navMessageKey;
	}

	public String getIndexPage() {
		return indexPage;
	}

	public void setIndexPage(String indexPage) {
		this.indexPage = indexPage;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

}

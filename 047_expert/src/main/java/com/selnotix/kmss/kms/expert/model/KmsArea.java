/*
 * Plain bean describing one knowledge area: its order, category model name, tree bean, module
 * path, uuid and a message key. The key is resolved to display text only when read.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.util.ResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsArea {
	private static final Log logger = LogFactory.getLog(KmsArea.class);
	private Integer order;
	private String cateModelName;

	public String getCateModelName() {
		return this.cateModelName;
	}

	public void setCateModelName(String cateModelName) {
		this.cateModelName = cateModelName;
	}

	private String treeBean;

	public String getTreeBean() {
		return this.treeBean;
	}

	public void setTreeBean(String treeBean) {
		this.treeBean = treeBean;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	private String modulePath;

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	private String areaMessageKey;
	/**
	 * Returns resolved text, not the stored key: the key goes through ResourceUtil. If resolution
	 * throws, the error is logged with the key and null is returned instead of the exception.
	 */
	public String getAreaMessageKey() {
		String _areaMessageKey = null;
		try{
			_areaMessageKey = ResourceUtil.getString(areaMessageKey);
		}catch(Exception e){
			logger.error("获取资源messageKey:" + areaMessageKey + "发生错误");
		}
		return _areaMessageKey;
	}

	public void setAreaMessageKey(String areaMessageKey) {
		this.areaMessageKey = areaMessageKey;
	}

	private String uuid;
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}

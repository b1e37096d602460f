/*
 * A help config entity tying a module name and path, a display name and a URL to a status flag, a
 * creator and the id of a catelog record. It converts to SysHelpConfigForm through a shared
 * property map that formats docCreateTime as date and time.
 */
package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.help.forms.SysHelpConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

public class SysHelpConfig extends BaseModel {

	private static final long serialVersionUID = 1320918387474937489L;

	/**
	 * Static and built lazily in getToFormPropertyMap, so all instances share one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private String fdModuleName;
	private String fdModulePath;
	private String fdName;
	private String fdUrl;
	/**
	 * A Boolean, so besides true and false it is null when never set.
	 */
	private Boolean fdStatus;
	/**
	 * Public, unlike the other fields, so it can be read or replaced directly as well as through
	 * its accessors.
	 */
	public SysOrgPerson docCreator;

	/**
	 * Holds only the id string of the catelog record, not an object reference, so the property map
	 * adds no nested entries for it.
	 */
	private String sysHelpCatelogId;

	private java.util.Date docCreateTime;

	@Override
	public Class<SysHelpConfigForm> getFormClass() {
		return SysHelpConfigForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 模块名
	 * 
	 * @return
	 */
	public String getFdModuleName() {
		return fdModuleName;
	}

	/**
	 * 模块名
	 * 
	 * @param fdModuleName
	 */
	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public Boolean getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getSysHelpCatelogId() {
		return sysHelpCatelogId;
	}

	public void setSysHelpCatelogId(String sysHelpCatelogId) {
		this.sysHelpCatelogId = sysHelpCatelogId;
	}

	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
}

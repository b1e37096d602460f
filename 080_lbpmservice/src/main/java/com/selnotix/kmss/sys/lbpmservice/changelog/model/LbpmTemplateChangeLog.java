/*
 * Persistent model of one template change log entry, with display-only fields for name, version
 * and latest flag, a list of per-node details and an authorization area. Its form conversion uses
 * LbpmTemplateChangeLogForm and a shared property map that flattens creator and area into id and
 * name properties, converts the create time as a date-time and hands the detail list to a list
 * converter.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.lbpmservice.changelog.forms.LbpmTemplateChangeLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Change log of a template's process definition: who changed it when, the old and new definition
 * XML, and one detail row per changed node.
 */
public class LbpmTemplateChangeLog extends BaseModel implements ISysAuthAreaModel {

	private static final long serialVersionUID = 1L;

	/** 模板名称（显示用，不保存） */
	private String fdName;

	private String fdIp;

	/** 模板更改历史ID */
	private String fdTemplateId;

	private String fdKey;

	private String fdModelId;

	private String fdModelName;

	/** 新流程定义ID */
	private String fdProcessDefinitionId;

	private String fdCreatorId;

	private String fdNewXmlContent;

	private String fdOldXmlContent;

	private Date docCreateTime;

	/**
	 * Creator as a person; the form sees only its id and name through the map below.
	 */
	private SysOrgPerson docCreator;

	/** 流程定义版本（显示用，不保存） */
	private String fdVersion;

	/** 是否当前版本（显示用，不保存） */
	private String isLatestVersion;

	/**
	 * Starts as an empty list, so the getter returns non-null until a setter passes null.
	 */
	private List<LbpmTemplateChangeLogDetail> changeLogDetails = new ArrayList<LbpmTemplateChangeLogDetail>();

	private SysAuthArea authArea;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdProcessDefinitionId() {
		return fdProcessDefinitionId;
	}

	public void setFdProcessDefinitionId(String fdProcessDefinitionId) {
		this.fdProcessDefinitionId = fdProcessDefinitionId;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdNewXmlContent() {
		return fdNewXmlContent;
	}

	public void setFdNewXmlContent(String fdNewXmlContent) {
		this.fdNewXmlContent = fdNewXmlContent;
	}

	public String getFdOldXmlContent() {
		return fdOldXmlContent;
	}

	public void setFdOldXmlContent(String fdOldXmlContent) {
		this.fdOldXmlContent = fdOldXmlContent;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getIsLatestVersion() {
		return isLatestVersion;
	}

	public void setIsLatestVersion(String isLatestVersion) {
		this.isLatestVersion = isLatestVersion;
	}

	public List<LbpmTemplateChangeLogDetail> getChangeLogDetails() {
		return changeLogDetails;
	}

	/**
	 * Replaces the whole list with the caller's list.
	 */
	public void setChangeLogDetails(List<LbpmTemplateChangeLogDetail> changeLogDetails) {
		this.changeLogDetails = changeLogDetails;
	}

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmTemplateChangeLogForm.class;
	}

	/**
	 * Static, so one map serves every instance; volatile so other threads see the assigned
	 * reference.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call only; if two threads arrive together both build equal maps and
		// the last one assigned stays.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Starts from the base model's mappings, then adds or overrides the ones below.
			map.putAll(super.getToFormPropertyMap());
			// Model path on the left, form property on the right: docCreator.fdId fills
			// docCreatorId.
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// Converted with a date-time type rather than copied directly.
			map.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			map.put("authArea.fdId", "authAreaId");
			map.put("authArea.fdName", "authAreaName");
			// Handled by the list converter instead of a plain property copy.
			map.put("changeLogDetails",
					new ModelConvertor_ModelListToFormList("changeLogDetails"));
			// Assigned only after all entries are put, so no reader sees a half-filled map.
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

/*
 * Persisted log of one save of a form definition. It records who saved it and when, from which IP,
 * which form and template, and the list of per-field change entries; it is also tied to an
 * authorization area. getToFormPropertyMap builds one mapping for all instances on first use. That
 * mapping flattens the creator and area into id and name fields and converts every field change
 * entry to its form.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.forms.SysFormModifiedLogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 表单变更日志: 一次表单定义的保存, 及其各字段的变更(modifiedLogs)
 */
public class SysFormModifiedLog extends BaseModel implements InterceptFieldEnabled, ISysAuthAreaModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the form class that the framework uses to render this model.
	 */
	public Class getFormClass() {
		return SysFormModifiedLogForm.class;
	}

	/**
	 * Static and volatile, so all instances share one map and a thread reading the field sees
	 * either null or a fully built map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The map is filled in a local variable and assigned only at 988, so no thread can see
			// it half built; two threads may both build it, each with the same entries.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// The creator's parent element name is shown on the form as the department name.
			map.put("docCreator.fdParent.fdName", "fdDeptName");
			map.put("authArea.fdId", "authAreaId");
			map.put("authArea.fdName", "authAreaName");
			// Each SysFormFieldModifiedLog in modifiedLogs is converted to its form entry by the
			// list convertor rather than copied as a model list.
			map.put("modifiedLogs", new ModelConvertor_ModelListToFormList("listField_Form"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	private Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 表单标识
	 */
	private String fdKey;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * 操作者IP
	 */
	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 表单(模板或历史版本)ID
	 */
	private String fdFormId;

	public String getFdFormId() {
		return fdFormId;
	}

	public void setFdFormId(String fdFormId) {
		this.fdFormId = fdFormId;
	}

	/**
	 * 表单的模型名
	 */
	private String fdFormModelName;

	public String getFdFormModelName() {
		return fdFormModelName;
	}

	public void setFdFormModelName(String fdFormModelName) {
		this.fdFormModelName = fdFormModelName;
	}

	/**
	 * 上级表单ID
	 */
	private String fdParentFormId;

	public String getFdParentFormId() {
		return fdParentFormId;
	}

	public void setFdParentFormId(String fdParentFormId) {
		this.fdParentFormId = fdParentFormId;
	}

	/**
	 * 所属模板ID
	 */
	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 所属模板的模型名
	 */
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 字段变更日志
	 */
	private List<SysFormFieldModifiedLog> modifiedLogs = new ArrayList<SysFormFieldModifiedLog>();

	/**
	 * Starts as an empty list, so entries can be added without a null check unless setModifiedLogs
	 * was given null.
	 */
	public List<SysFormFieldModifiedLog> getModifiedLogs() {
		return modifiedLogs;
	}

	/**
	 * Replaces the whole list reference; entries of the old list are not carried over.
	 */
	public void setModifiedLogs(List<SysFormFieldModifiedLog> modifiedLogs) {
		this.modifiedLogs = modifiedLogs;
	}

	/**
	 * Area required by ISysAuthAreaModel; its id and name reach the form through the entries at
	 * 985 and 986.
	 */
	private SysAuthArea authArea;

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	/**
	 * 模板名称(列表显示用, 不保存)
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 表单版本(列表显示用, 不保存)
	 */
	private String fdFormVersion;

	public String getFdFormVersion() {
		return fdFormVersion;
	}

	public void setFdFormVersion(String fdFormVersion) {
		this.fdFormVersion = fdFormVersion;
	}

	/**
	 * 是否最新版(列表显示用, 不保存)
	 */
	private String isLatestVersion;

	public String getIsLatestVersion() {
		return isLatestVersion;
	}

	public void setIsLatestVersion(String isLatestVersion) {
		this.isLatestVersion = isLatestVersion;
	}
}

/*
 * Carries one anonym log entry as form data: the target model ID, name and key, the operation
 * node, info, time and operator, the category before and after the operation, a status, and the
 * main record the entry belongs to. getToModelPropertyMap extends the parent map so that the
 * operator ID becomes a SysOrgPerson, the two category IDs become SysAnonymCate objects, and the
 * main record ID becomes a SysAnonymMain on the SysAnonymLog model. docOptTime is marked
 * no-convert.
 */
package com.selnotix.kmss.sys.anonym.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.model.SysAnonymLog;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAnonymLogForm extends ExtendForm{

	private static volatile FormToModelPropertyMap toModelPropertyMap = null;
	private String fdModelId;
	private String fdModelName;
	private String fdKey;
	private String fdName;
	private String fdOptNode;
	private String fdOptInfo;
	private String docOptTime;
	private String docOptorId;
	private String docOptorName;
	/**
	 * The beforeCategory and nowCategory pairs hold the category on each side of the operation.
	 * Only the ID of each pair is mapped in getToModelPropertyMap.
	 */
	private String beforeCategoryId;
	private String beforeCategoryName;
	private String nowCategoryId;
	private String nowCategoryName;
	/**
	 * Held as an Integer rather than a String, and given no converter entry in
	 * getToModelPropertyMap.
	 */
	private Integer fdStatus;
	private String sysAnonymMainId;
	private String sysAnonymMainName;
	
	public String getFdOptNode() {
		return fdOptNode;
	}

	public void setFdOptNode(String fdOptNode) {
		this.fdOptNode = fdOptNode;
	}

	public String getFdOptInfo() {
		return fdOptInfo;
	}

	public void setFdOptInfo(String fdOptInfo) {
		this.fdOptInfo = fdOptInfo;
	}

	public String getDocOptTime() {
		return docOptTime;
	}

	public void setDocOptTime(String docOptTime) {
		this.docOptTime = docOptTime;
	}

	public String getDocOptorId() {
		return docOptorId;
	}

	public void setDocOptorId(String docOptorId) {
		this.docOptorId = docOptorId;
	}

	public String getDocOptorName() {
		return docOptorName;
	}

	public void setDocOptorName(String docOptorName) {
		this.docOptorName = docOptorName;
	}

	public String getBeforeCategoryId() {
		return beforeCategoryId;
	}

	public void setBeforeCategoryId(String beforeCategoryId) {
		this.beforeCategoryId = beforeCategoryId;
	}

	public String getBeforeCategoryName() {
		return beforeCategoryName;
	}

	public void setBeforeCategoryName(String beforeCategoryName) {
		this.beforeCategoryName = beforeCategoryName;
	}

	public String getNowCategoryId() {
		return nowCategoryId;
	}

	public void setNowCategoryId(String nowCategoryId) {
		this.nowCategoryId = nowCategoryId;
	}

	public String getNowCategoryName() {
		return nowCategoryName;
	}

	public void setNowCategoryName(String nowCategoryName) {
		this.nowCategoryName = nowCategoryName;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Unlike the other forms, this reset clears none of the fields declared in this class. It only
	 * runs the parent reset, so values set earlier stay on the object.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		super.reset(mapping, request);
	}

	public Class<SysAnonymLog> getModelClass() {
		return SysAnonymLog.class;
	}

	/**
	 * Built lazily and published once, as in the other forms. Concurrent first calls may each
	 * build a map with the same entries.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docOptTime");
			// Both category IDs resolve to SysAnonymCate but are written to separate model
			// properties, beforeCategory and nowCategory.
			toModelPropertyMap.put("beforeCategoryId", new FormConvertor_IDToModel("beforeCategory", SysAnonymCate.class));
			toModelPropertyMap.put("nowCategoryId", new FormConvertor_IDToModel("nowCategory", SysAnonymCate.class));
			// The operator ID resolves to a SysOrgPerson and the main record ID to a
			// SysAnonymMain. The matching Name fields are not mapped.
			toModelPropertyMap.put("docOptorId", new FormConvertor_IDToModel("docOptor", SysOrgPerson.class));
			toModelPropertyMap.put("sysAnonymMainId", new FormConvertor_IDToModel("sysAnonymMain", SysAnonymMain.class));
			SysAnonymLogForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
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

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getSysAnonymMainId() {
		return sysAnonymMainId;
	}

	public void setSysAnonymMainId(String sysAnonymMainId) {
		this.sysAnonymMainId = sysAnonymMainId;
	}

	public String getSysAnonymMainName() {
		return sysAnonymMainName;
	}

	public void setSysAnonymMainName(String sysAnonymMainName) {
		this.sysAnonymMainName = sysAnonymMainName;
	}
}

/*
 * Form bean for one SysUnitDataCenterUnit record, which ties a unit code to people and to one or
 * more data centers. reset nulls every field, then calls the base reset. getToModelPropertyMap
 * builds a shared map on its first call from the inherited entries. It registers docCreateTime
 * through addNoConvertProperty and adds converters for four ID fields. Three of these resolve to
 * SysOrgElement: the creator as one entity, and secretaries and supervise persons as lists. The
 * fourth resolves the center IDs to a list of SysUnitDataCenter, the entity edited through the
 * data center form.
 */
package com.selnotix.kmss.sys.unit.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据中心单位信息 Form
 */
public class SysUnitDataCenterUnitForm extends ExtendForm {
	/**
	 * 单位代码
	 */
	private String fdUnitCode;
	/**
	 * 秘书
	 */
	private String fdSecretaryIds;
	/**
	 * 秘书
	 */
	private String fdSecretaryNames;
	/**
	 * 三重一大督办人
	 */
	private String fdSupervisePersonIds;
	/**
	 * 三重一大督办人
	 */
	private String fdSupervisePersonNames;
	/**
	 * 数据中心
	 */
	private String fdCenterIds;
	/**
	 * 数据中心
	 */
	private String fdCenterNames;
	/**
	 * 有效状态
	 */
	private String fdIsAvailable;
	/**
	 * 创建人ID
	 */
	private String docCreatorId;
	/**
	 * 创建人名称
	 */
	private String docCreatorName;
	/**
	 * 创建时间
	 */
	private String docCreateTime;

	/**
	 * The unit code is kept as plain text and has no converter entry.
	 */
	public String getFdUnitCode() {
		return fdUnitCode;
	}

	public void setFdUnitCode(String fdUnitCode) {
		this.fdUnitCode = fdUnitCode;
	}

	public String getFdSecretaryIds() {
		return fdSecretaryIds;
	}

	public void setFdSecretaryIds(String fdSecretaryIds) {
		this.fdSecretaryIds = fdSecretaryIds;
	}

	public String getFdSecretaryNames() {
		return fdSecretaryNames;
	}

	public void setFdSecretaryNames(String fdSecretaryNames) {
		this.fdSecretaryNames = fdSecretaryNames;
	}

	/**
	 * fdCenterIds can hold several data center IDs. It is converted to a list, so one unit can be
	 * linked to several centers.
	 */
	public String getFdCenterIds() {
		return fdCenterIds;
	}

	public void setFdCenterIds(String fdCenterIds) {
		this.fdCenterIds = fdCenterIds;
	}

	public String getFdCenterNames() {
		return fdCenterNames;
	}

	public void setFdCenterNames(String fdCenterNames) {
		this.fdCenterNames = fdCenterNames;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdSupervisePersonIds() {
		return fdSupervisePersonIds;
	}

	public void setFdSupervisePersonIds(String fdSupervisePersonIds) {
		this.fdSupervisePersonIds = fdSupervisePersonIds;
	}

	public String getFdSupervisePersonNames() {
		return fdSupervisePersonNames;
	}

	public void setFdSupervisePersonNames(String fdSupervisePersonNames) {
		this.fdSupervisePersonNames = fdSupervisePersonNames;
	}

	@Override
	public Class getModelClass() {
		return SysUnitDataCenterUnit.class;
	}

	/**
	 * docCreatorName is cleared to null here rather than filled from the current user.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdUnitCode = null;
		this.fdSecretaryIds = null;
		this.fdSecretaryNames = null;
		this.fdCenterIds = null;
		this.fdCenterNames = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.fdIsAvailable = null;
		this.fdSupervisePersonIds = null;
		this.fdSupervisePersonNames = null;
		// The base reset runs after these fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * The map is static and shared by all instances. It stays null until the first call below.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check and the build are not synchronized in this class.
		if (SysUnitDataCenterUnitForm.toModelPropertyMap == null) {
			SysUnitDataCenterUnitForm.toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied first, so the puts below replace any inherited rule
			// with the same key.
			SysUnitDataCenterUnitForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());

			SysUnitDataCenterUnitForm.toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The single creator ID becomes the model's docCreator, a SysOrgElement.
			SysUnitDataCenterUnitForm.toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			// Both person lists resolve to SysOrgElement lists. The matching "Names" fields get no
			// entry.
			SysUnitDataCenterUnitForm.toModelPropertyMap.put("fdSecretaryIds",
					new FormConvertor_IDsToModelList("fdSecretary", SysOrgElement.class));
			SysUnitDataCenterUnitForm.toModelPropertyMap.put("fdSupervisePersonIds",
					new FormConvertor_IDsToModelList("fdSupervisePerson", SysOrgElement.class));
			// The form key fdCenterIds maps to the model property fdCenters. The center names
			// field has no converter entry.
			SysUnitDataCenterUnitForm.toModelPropertyMap.put("fdCenterIds",
					new FormConvertor_IDsToModelList("fdCenters", SysUnitDataCenter.class));
		}
		// Every caller gets the same shared map instance.
		return SysUnitDataCenterUnitForm.toModelPropertyMap;
	}

}

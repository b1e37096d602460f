/*
 * Holds the request-bound string values for one secretary record and describes how they become a
 * SysUnitSecretary model. reset puts the form back to its defaults before binding: availability is
 * "true", the creator name is the current user's name, and every other field is null.
 * getToModelPropertyMap builds one static map, shared by all instances, that starts from the
 * parent's entries. It then adds converters that turn posted ID strings into references: single
 * IDs into SysOrgPerson or KmImissiveUnit objects, and fdUnitIds into the fdUnits list.
 */
package com.selnotix.kmss.sys.unit.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitSecretary;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 单位内勤表单
 */
public class SysUnitSecretaryForm extends ExtendForm {

	private String fdOrder = null;

	private String fdIsAvailable = null;

	private String fdPersonId = null;

	private String fdPersonName = null;

	private String fdSupervisePersonId = null;

	private String fdSupervisePersonName = null;

	private String fdBelongUnitId = null;

	private String fdBelongUnitName = null;

	private String fdContent = null;

	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	/**
	 * Carries several unit IDs in one string; FormConvertor_IDsToModelList turns it into the
	 * model's fdUnits list, while fdUnitNames has no converter here.
	 */
	private String fdUnitIds = null;
	private String fdUnitNames = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdPersonName() {
		return fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	public String getFdBelongUnitId() {
		return fdBelongUnitId;
	}

	public void setFdBelongUnitId(String fdBelongUnitId) {
		this.fdBelongUnitId = fdBelongUnitId;
	}

	public String getFdBelongUnitName() {
		return fdBelongUnitName;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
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

	public String getFdUnitIds() {
		return fdUnitIds;
	}

	public void setFdUnitIds(String fdUnitIds) {
		this.fdUnitIds = fdUnitIds;
	}

	public String getFdUnitNames() {
		return fdUnitNames;
	}

	public void setFdUnitNames(String fdUnitNames) {
		this.fdUnitNames = fdUnitNames;
	}

	public void setFdBelongUnitName(String fdBelongUnitName) {
		this.fdBelongUnitName = fdBelongUnitName;
	}

	public String getFdSupervisePersonId() {
		return fdSupervisePersonId;
	}

	public void setFdSupervisePersonId(String fdSupervisePersonId) {
		this.fdSupervisePersonId = fdSupervisePersonId;
	}

	public String getFdSupervisePersonName() {
		return fdSupervisePersonName;
	}

	public void setFdSupervisePersonName(String fdSupervisePersonName) {
		this.fdSupervisePersonName = fdSupervisePersonName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOrder = null;
		// A freshly reset form starts as available unless the request posts another value.
		fdIsAvailable = "true";
		docCreatorId = null;
		// Only the display name is prefilled from the logged-in user; docCreatorId stays null, so
		// the docCreator reference is set only if an ID is posted.
		docCreatorName = UserUtil.getUser().getFdName();
		docCreateTime = null;
		fdPersonId = null;
		fdPersonName = null;
		fdSupervisePersonId = null;
		fdSupervisePersonName = null;
		fdBelongUnitId = null;
		fdBelongUnitName = null;
		fdContent = null;

		fdUnitIds = null;
		fdUnitNames = null;
		// The parent reset runs after this class has cleared its own fields, so the parent can
		// reset the state it owns.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Tells the framework which model type this form is converted into.
		return SysUnitSecretary.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first use and kept in a static field, so every form instance after that reuses
		// the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied in first, and this form's converters are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgPerson.class));
			// The person and the supervising person both resolve to SysOrgPerson, each with its
			// own model property.
			toModelPropertyMap.put("fdPersonId",
					new FormConvertor_IDToModel("fdPerson", SysOrgPerson.class));
			
			toModelPropertyMap.put("fdSupervisePersonId",
					new FormConvertor_IDToModel("fdSupervisePerson", SysOrgPerson.class));
			
			// The owning unit resolves to a single KmImissiveUnit, while fdUnitIds below resolves
			// to a list of them.
			toModelPropertyMap.put("fdBelongUnitId",
					new FormConvertor_IDToModel("fdBelongUnit",
							KmImissiveUnit.class));
			toModelPropertyMap.put("fdUnitIds",
					new FormConvertor_IDsToModelList("fdUnits",
							KmImissiveUnit.class));
		}
		return toModelPropertyMap;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

}

/*
 * Binds a sending upper-limit record as strings for the SysSmsUpperlimit model: limit value,
 * period and period type, creator and alteror with their times, and a set of persons. reset
 * returns every field to null before the inherited reset runs. getToModelPropertyMap extends the
 * inherited mapping so the creator, alteror and person id strings become SysOrgPerson references
 * on the model, built once and cached for all instances.
 */
package com.selnotix.kmss.sys.sms.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.sms.model.SysSmsUpperlimit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysSmsUpperlimitForm extends ExtendForm {

	/**
	 * Kept as text; any numeric check is left to later code.
	 */
	private String fdUpperlimit = null;

	private String fdByperiod = null;

	private String fdByperiodType = null;

	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	private String docAlterorId = null;

	private String docAlterorName = null;

	private String docAlterTime = null;

	/**
	 * Converted into the model's theSmsPersons list; theSmsPersonNames holds the matching names.
	 */
	private String theSmsPersonIds = null;

	private String theSmsPersonNames = null;

	public String getTheSmsPersonIds() {
		return theSmsPersonIds;
	}

	public void setTheSmsPersonIds(String theSmsPersonIds) {
		this.theSmsPersonIds = theSmsPersonIds;
	}

	public String getTheSmsPersonNames() {
		return theSmsPersonNames;
	}

	public void setTheSmsPersonNames(String theSmsPersonNames) {
		this.theSmsPersonNames = theSmsPersonNames;
	}

	public String getFdUpperlimit() {
		return fdUpperlimit;
	}

	public void setFdUpperlimit(String fdUpperlimit) {
		this.fdUpperlimit = fdUpperlimit;
	}

	public String getFdByperiod() {
		return fdByperiod;
	}

	public void setFdByperiod(String fdByperiod) {
		this.fdByperiod = fdByperiod;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Unlike SysSmsMainForm, nothing is pre-filled from the user; every field returns to null.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdUpperlimit = null;
		fdByperiod = null;
		fdByperiodType = null;
		docCreatorId = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterTime = null;
		docCreatorName = null;
		docAlterorName = null;
		theSmsPersonIds = null;
		theSmsPersonNames = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysSmsUpperlimit.class;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * Shared across all instances of this form after its first build.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// Built in a local map and assigned only when complete, so readers of the volatile
			// field never see a partial map.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Inherited entries come first, so the puts below can add to or replace them.
			map.putAll(super.getToModelPropertyMap());

			// The form's docCreatorId maps to the model property fdCreator, so form and model
			// names differ here.
			map.put("docCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgPerson.class));
			// Likewise docAlterorId maps to fdAlteror as a SysOrgPerson.
			map.put("docAlterorId",
					new FormConvertor_IDToModel("fdAlteror",
							SysOrgPerson.class));
			// The person id string becomes the model's theSmsPersons list.
			map.put("theSmsPersonIds",
					new FormConvertor_IDsToModelList("theSmsPersons",
							SysOrgPerson.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdByperiodType() {
		return fdByperiodType;
	}

	public void setFdByperiodType(String fdByperiodType) {
		this.fdByperiodType = fdByperiodType;
	}

}

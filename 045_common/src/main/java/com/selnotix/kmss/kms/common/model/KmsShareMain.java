/*
 * Persisted record of one share action on a document. It holds who shared it and when, the share
 * type, mode, reason, topic and group, the model name and id it points to, and the list of share
 * goals. Conversion to the form uses a static map built on first use. That map starts from a copy
 * of the base mappings, flattens the sharing person to id and name fields, and turns each goal
 * model into a form entry.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsShareMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

public class KmsShareMain extends BaseModel {

	protected String fdShareType;
	/**
	 * Set when the object is constructed, so an unset share time is the creation time rather than
	 * null.
	 */
	protected Date fdShareTime = new Date();
	protected String fdShareReason;
	protected SysOrgPerson fdSharePerson;
	private String docSubject = null;
	private String goalPersonIds = null;
	protected String fdModelId;
	protected String fdModelName;
	private Integer fdShareMode;
	private String fdGroupId;

	private String fdTopic;

	/**
	 * Starts as null, not as an empty list, so code that iterates it must check for null first.
	 */
	protected List<KmsShareGoal> fdShareGoalList;

	public String getFdShareType() {
		return fdShareType;
	}

	public void setFdShareType(String fdShareType) {
		this.fdShareType = fdShareType;
	}

	public Date getFdShareTime() {
		return fdShareTime;
	}

	public void setFdShareTime(Date fdShareTime) {
		this.fdShareTime = fdShareTime;
	}

	public String getFdShareReason() {
		return fdShareReason;
	}

	public void setFdShareReason(String fdShareReason) {
		this.fdShareReason = fdShareReason;
	}

	public SysOrgPerson getFdSharePerson() {
		return fdSharePerson;
	}

	public void setFdSharePerson(SysOrgPerson fdSharePerson) {
		this.fdSharePerson = fdSharePerson;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getGoalPersonIds() {
		return goalPersonIds;
	}

	public void setGoalPersonIds(String goalPersonIds) {
		this.goalPersonIds = goalPersonIds;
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

	public Integer getFdShareMode() {
		return fdShareMode;
	}

	public void setFdShareMode(Integer fdShareMode) {
		this.fdShareMode = fdShareMode;
	}

	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}

	public String getFdTopic() {
		return fdTopic;
	}

	public void setFdTopic(String fdTopic) {
		this.fdTopic = fdTopic;
	}

	public List<KmsShareGoal> getFdShareGoalList() {
		return fdShareGoalList;
	}

	public void setFdShareGoalList(List<KmsShareGoal> fdShareGoalList) {
		this.fdShareGoalList = fdShareGoalList;
	}

	public Class getFormClass() {
		return KmsShareMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// A new map is filled from the base class's mappings. The entries added below
			// therefore go only into this copy, not into the map the base class returned.
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Nested property paths: the person's fdId and fdName are written to the flat form
			// fields fdSharePersonId and fdSharePersonName.
			toFormPropertyMap.put("fdSharePerson.fdId", "fdSharePersonId");
			toFormPropertyMap.put("fdSharePerson.fdName", "fdSharePersonName");
			// Each KmsShareGoal in the list is converted into its form object and placed in the
			// form's fdShareGoalList.
			toFormPropertyMap.put("fdShareGoalList",
					new ModelConvertor_ModelListToFormList("fdShareGoalList"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Static, so all instances share one map, built by the first call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;
}

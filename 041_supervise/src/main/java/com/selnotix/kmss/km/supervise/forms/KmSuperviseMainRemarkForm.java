/*
 * Carries a remark and its related values as plain strings: a subject, lead IDs and names, a
 * system unit, a sponsor, other units, a unit and a second other-unit pair, a finish level, the
 * remark text and a unit-enable flag. Each value is a bare field with a getter and setter. There
 * is no reset override and no conversion map, so values stay as bound or set until they are
 * changed.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

public class KmSuperviseMainRemarkForm extends ExtendForm {
	private String docSubject;
	
	/**
	 * IDs and names sit in parallel fields. Plural fields such as fdLeadIds hold their values in a
	 * single String, and this form does no splitting or checking of that string.
	 */
	private String fdLeadIds;
	
	private String fdLeadNames;
	
	private String fdSysUnitId;
	
	private String fdSysUnitName;
	
	private String fdSponsorId;
	private String fdSponsorName;
	private String fdOtherUnitIds;
	private String fdOtherUnitNames;
	
	private String fdFinishLevel;
	private String fdRemark;
	
	/**
	 * Kept as a String rather than a boolean, so any text the request sends is stored unchanged.
	 */
	private String fdSysUnitEnable;

	private String fdUnitId;
	
	private String fdUnitName;
	
	/**
	 * This is a second unit pair beside fdOtherUnitIds. Both pairs are stored independently, and
	 * nothing here keeps them in step.
	 */
	private String fdOUnitIds;
	
	private String fdOUnitNames;
	
	
	
	public String getDocSubject() {
		return docSubject;
	}
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	public String getFdLeadIds() {
		return fdLeadIds;
	}
	public void setFdLeadIds(String fdLeadIds) {
		this.fdLeadIds = fdLeadIds;
	}
	public String getFdLeadNames() {
		return fdLeadNames;
	}
	public void setFdLeadNames(String fdLeadNames) {
		this.fdLeadNames = fdLeadNames;
	}
	public String getFdSysUnitId() {
		return fdSysUnitId;
	}
	public void setFdSysUnitId(String fdSysUnitId) {
		this.fdSysUnitId = fdSysUnitId;
	}
	public String getFdSysUnitName() {
		return fdSysUnitName;
	}
	public void setFdSysUnitName(String fdSysUnitName) {
		this.fdSysUnitName = fdSysUnitName;
	}
	public String getFdSponsorId() {
		return fdSponsorId;
	}
	public void setFdSponsorId(String fdSponsorId) {
		this.fdSponsorId = fdSponsorId;
	}
	public String getFdSponsorName() {
		return fdSponsorName;
	}
	public void setFdSponsorName(String fdSponsorName) {
		this.fdSponsorName = fdSponsorName;
	}
	public String getFdOtherUnitIds() {
		return fdOtherUnitIds;
	}
	public void setFdOtherUnitIds(String fdOtherUnitIds) {
		this.fdOtherUnitIds = fdOtherUnitIds;
	}
	public String getFdOtherUnitNames() {
		return fdOtherUnitNames;
	}
	public void setFdOtherUnitNames(String fdOtherUnitNames) {
		this.fdOtherUnitNames = fdOtherUnitNames;
	}
	public String getFdFinishLevel() {
		return fdFinishLevel;
	}
	public void setFdFinishLevel(String fdFinishLevel) {
		this.fdFinishLevel = fdFinishLevel;
	}
	public String getFdRemark() {
		return fdRemark;
	}
	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}
	public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}
	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}
	public String getFdUnitId() {
		return fdUnitId;
	}
	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}
	public String getFdUnitName() {
		return fdUnitName;
	}
	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}
	public String getFdOUnitIds() {
		return fdOUnitIds;
	}
	public void setFdOUnitIds(String fdOUnitIds) {
		this.fdOUnitIds = fdOUnitIds;
	}
	public String getFdOUnitNames() {
		return fdOUnitNames;
	}
	public void setFdOUnitNames(String fdOUnitNames) {
		this.fdOUnitNames = fdOUnitNames;
	}
	/**
	 * Returns null, so no model class is tied to this form.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}
}

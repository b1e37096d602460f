/*
 * Persists one rule: a subject, an imissive type, an availability flag, an order, node and
 * addition rules each paired with a display text, an authReaders flag and a list of organization
 * elements. Creator and creation time are overridden to use this class's own private fields.
 * Conversion to KmImissiveRuleForm flattens the creator into an id and a name and turns the
 * element list into id and name strings through a list convertor.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRuleForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmImissiveRule extends BaseCreateInfoModel {

	protected String docSubject;

	/**
	 * Reads this class's private docCreateTime, declared further down, so the value comes only
	 * from setDocCreateTime here and not from base class state.
	 */
	@Override
    public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	protected String fdImissiveType;

	protected Boolean fdIsAvailable;

	protected Integer fdOrder;

	protected String fdNodeRule;

	protected String fdNodeRuleText;

	protected String fdAdditionRule;

	protected String fdAdditionRuleText;

	/**
	 * Used by the overridden getDocCreator and setDocCreator instead of any storage in the base
	 * class.
	 */
	private SysOrgPerson docCreator;

	protected Boolean authReaders;

	/**
	 * Null counts as true: the first read of an unset value stores Boolean true in the field, so
	 * this getter can change state and never returns null.
	 */
	public Boolean getAuthReaders() {
		if (this.authReaders == null) {
			this.authReaders = new Boolean(true);
		}
		return authReaders;
	}

	public void setAuthReaders(Boolean authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * Starts empty so the list convertor and callers get a list rather than null, unless the
	 * setter passes null.
	 */
	protected List<SysOrgElement> jobsElement = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getJobsElement() {
		return jobsElement;
	}

	public void setJobsElement(List<SysOrgElement> jobsElement) {
		this.jobsElement = jobsElement;
	}

	public String getFdAdditionRuleText() {
		return fdAdditionRuleText;
	}

	public void setFdAdditionRuleText(String fdAdditionRuleText) {
		this.fdAdditionRuleText = fdAdditionRuleText;
	}

	public String getFdNodeRuleText() {
		return fdNodeRuleText;
	}

	public void setFdNodeRuleText(String fdNodeRuleText) {
		this.fdNodeRuleText = fdNodeRuleText;
	}

	private Date docCreateTime;

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Boolean getFdIsAvailable() {
		// Same defaulting as getAuthReaders: an unset flag reads as true and is written back, so a
		// new rule counts as available unless set to false.
		if (fdIsAvailable == null) {
			fdIsAvailable = new Boolean(true);
		}
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdImissiveType() {
		return fdImissiveType;
	}

	public void setFdImissiveType(String fdImissiveType) {
		this.fdImissiveType = fdImissiveType;
	}

	public String getFdNodeRule() {
		return fdNodeRule;
	}

	public void setFdNodeRule(String fdNodeRule) {
		this.fdNodeRule = fdNodeRule;
	}

	public String getFdAdditionRule() {
		return fdAdditionRule;
	}

	public void setFdAdditionRule(String fdAdditionRule) {
		this.fdAdditionRule = fdAdditionRule;
	}

	@Override
    public Class getFormClass() {
		return KmImissiveRuleForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// One shared map built on the first call. The jobsElement entry pairs the colon-separated
		// names in order, so jobsElementIds is taken from each element's fdId and jobsElementNames
		// from each element's fdName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("jobsElement", new ModelConvertor_ModelListToString(
					"jobsElementIds:jobsElementNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}

/*
 * Persistent vote weight record: a voter organisation element with an integer weight, creator and
 * alteror audit data, and an owned list of scope entries. getToFormPropertyMap gives the common
 * conversion layer the rules for copying these properties into LbpmVoteWeightForm. It flattens
 * voter, creator and alteror into id and name fields and formats dates as datetime. The DAO fills
 * the audit fields on add and update.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmVoteWeight extends BaseModel {

	/**
	 * A new record weighs 1 until a weight is set.
	 */
	protected Integer fdVoteWeight = Integer.valueOf(1);
	protected SysOrgElement fdVoter = null;
	protected Date fdCreateTime;
	protected SysOrgElement fdCreator = null;
	private SysOrgPerson docAlteror;
	private Date docAlterTime;
	protected List<LbpmVoteWeightScope> lbpmVoteWeightScopeList = new ArrayList<LbpmVoteWeightScope>();

	public List<LbpmVoteWeightScope> getLbpmVoteWeightScopeList() {
		return lbpmVoteWeightScopeList;
	}

	public void setLbpmVoteWeightScopeList(
			List<LbpmVoteWeightScope> lbpmVoteWeightScopeList) {
		this.lbpmVoteWeightScopeList = lbpmVoteWeightScopeList;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgElement getFdVoter() {
		return fdVoter;
	}

	public void setFdVoter(SysOrgElement fdVoter) {
		this.fdVoter = fdVoter;
	}

	public Integer getFdVoteWeight() {
		return fdVoteWeight;
	}

	public void setFdVoteWeight(Integer fdVoteWeight) {
		this.fdVoteWeight = fdVoteWeight;
	}

	public Class<?> getFormClass() {
		return LbpmVoteWeightForm.class;
	}

	/**
	 * Built lazily on first call and shared by all instances; volatile lets other threads see the
	 * completed map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// This local shadows the static field of the same name, so the map is filled privately
			// and only published by the class-qualified assignment at the end of the block.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdVoter.fdId", "fdVoterId");
			toFormPropertyMap.put("fdVoter.fdName", "fdVoterName");
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.put("fdCreateTime",
					new ModelConvertor_Common("fdCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdId", new ModelConvertor_Common(
					"docAlterorId"));
			toFormPropertyMap.put("docAlteror.fdName",
					new ModelConvertor_Common("docAlterorName"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime")
							.setDateTimeType("datetime"));

			// Pairs each colon-separated form field with the scope property in the same position,
			// for example fdScopeFormTemplateIds with fdTemplateId, to flatten the scope list into
			// the form's seven fdScope strings.
			ModelConvertor_ModelListToString convertor = new ModelConvertor_ModelListToString(
					"fdScopeFormVoteWeightCateIds:"
							+ "fdScopeFormVoteWeightCateNames:"
							+ "fdScopeFormVoteWeightCateShowtexts:"
							+ "fdScopeFormModelNames:" + "fdScopeFormModuleNames:"
							+ "fdScopeFormTemplateIds:"
							+ "fdScopeFormTemplateNames",
					"fdVoteWeightCateId:" + "fdVoteWeightCateName:"
							+ "fdVoteWeightCateShowtext:" + "fdModelName:"
							+ "fdModuleName:" + "fdTemplateId:" + "fdTemplateName");
			toFormPropertyMap.put("lbpmVoteWeightScopeList", convertor);

			toFormPropertyMap.put("lbpmVoteWeightScopeList",
					new ModelConvertor_ModelListToFormList(
							"lbpmVoteWeightScopeFormList"));
			LbpmVoteWeight.toFormPropertyMap = toFormPropertyMap;
		}
		// Returns the static field, since the local declared inside the block is out of scope
		// here.
		return toFormPropertyMap;
	}

}

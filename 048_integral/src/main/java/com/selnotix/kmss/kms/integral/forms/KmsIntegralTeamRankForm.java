/*
 * Carries one team's ranking record for KmsIntegralTeamRank: the team, a person count, a last
 * time, and four id/name pairs for week, month, year and total. All values are strings, and reset
 * nulls every one before the parent's reset. The shared conversion map keeps the parent's entries
 * and adds one rule per id field. Five ids thus map to model properties, while the name fields
 * have no entry.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeam;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRankDetail;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralTeamRankForm extends ExtendForm {
	
	/**
	 * Has no explicit initializer, but as an object field it still starts as null, the same as the
	 * others.
	 */
	protected String fdPersonCount;
	
	public String getFdPersonCount() {
		return fdPersonCount;
	}
	public void setFdPersonCount(String fdPersonCount) {
		this.fdPersonCount = fdPersonCount;
	}

	protected String fdLastTime = null;
	public String getFdLastTime(){
		return fdLastTime;
	}
	public void setFdLastTime(String fdLastTime){
		this.fdLastTime = fdLastTime;
	}
	
	protected String fdWeekId = null;	
	public String getFdWeekId(){
		return fdWeekId;
	}
	public void setFdWeekId(String fdWeekId){
		this.fdWeekId = fdWeekId;
	}
	
	/**
	 * Name paired with fdWeekId; the same id and name pattern repeats for month, year, total and
	 * team.
	 */
	protected String fdWeekName = null;
	public String getFdWeekName() {
		return fdWeekName;
	}
	public void setFdWeekName(String fdWeekName) {
		this.fdWeekName = fdWeekName;
	}
	
	protected String fdMonthId = null;	
	public String getFdMonthId(){
		return fdMonthId;
	}
	public void setFdMonthId(String fdMonthId){
		this.fdMonthId = fdMonthId;
	}
	
	protected String fdMonthName = null;	
	public String getFdMonthName(){
		return fdMonthName;
	}
	public void setFdMonthName(String fdMonthName){
		this.fdMonthName = fdMonthName;
	}
	
	protected String fdYearId = null;	
	public String getFdYearId(){
		return fdYearId;
	}
	public void setFdYearId(String fdYearId){
		this.fdYearId = fdYearId;
	}
	
	protected String fdYearName = null;	
	public String getFdYearName(){
		return fdYearName;
	}
	public void setFdYearName(String fdYearName){
		this.fdYearName = fdYearName;
	}
	
	protected String fdTotalId = null;	
	public String getFdTotalId(){
		return fdTotalId;
	}
	public void setFdTotalId(String fdTotalId){
		this.fdTotalId = fdTotalId;
	}
	
	protected String fdTotalName = null;	
	public String getFdTotalName(){
		return fdTotalName;
	}
	public void setFdTotalName(String fdTotalName){
		this.fdTotalName = fdTotalName;
	}
	
	protected String fdTeamId = null;	
	public String getFdTeamId(){
		return fdTeamId;
	}
	public void setFdTeamId(String fdTeamId){
		this.fdTeamId = fdTeamId;
	}
	
	protected String fdTeamName = null;
	public String getFdTeamName() {
		return fdTeamName;
	}
	
	public void setFdTeamName(String fdTeamName) {
		this.fdTeamName = fdTeamName;
	}
	
	/**
	 * Nulls all twelve fields declared in this class, then calls the parent's reset.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		fdLastTime = null;
		fdWeekId = null;
		fdWeekName = null;
		fdMonthId = null;
		fdMonthName = null;
		fdYearId = null;
		fdYearName = null;
		fdTotalId = null;
		fdTotalName = null;
		fdTeamId = null;
		fdTeamName = null;
		fdPersonCount = null;
		super.reset(mapping, request);
	}
	
	/**
	 * Names the model class this form is copied to and from.
	 */
	public Class getModelClass() {
		return KmsIntegralTeamRank.class;
	}
	
	/**
	 * Static, so the map is built once on the first call and shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first so the five id rules below add to them rather than
			// replace the whole set.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Week, month, year and total all give KmsIntegralTeamRankDetail as the class; only
			// the model property differs, for example fdWeekId maps to fdWeek and fdTotalId to
			// fdTotal.
			toModelPropertyMap.put("fdWeekId", new FormConvertor_IDToModel(
					"fdWeek", KmsIntegralTeamRankDetail.class));
			toModelPropertyMap.put("fdMonthId",
					new FormConvertor_IDToModel("fdMonth",
							KmsIntegralTeamRankDetail.class));
			toModelPropertyMap.put("fdYearId",
					new FormConvertor_IDToModel("fdYear",
							KmsIntegralTeamRankDetail.class));
			toModelPropertyMap.put("fdTotalId",
					new FormConvertor_IDToModel("fdTotal",
							KmsIntegralTeamRankDetail.class));
			// The team id alone gives KmsIntegralTeam as the class, mapped to the model's fdTeam.
			toModelPropertyMap.put("fdTeamId", new FormConvertor_IDToModel(
					"fdTeam", KmsIntegralTeam.class));
		}
		return toModelPropertyMap;
	}
}

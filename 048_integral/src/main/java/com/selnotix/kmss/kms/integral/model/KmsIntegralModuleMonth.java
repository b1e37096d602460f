/*
 * Records one person's score and riches totals within one module for one month.
 * getToFormPropertyMap flattens the user and module references into id and name form fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/** 
 * 个人月度积分和财富排名表
 * 
 * 用户每月的积分和财富存放为一条记录
 */
public class KmsIntegralModuleMonth extends BaseModel  {

	/**
	 * 总积分，此模块内的
	 */
	protected Long totalScore;
	
	public Long getTotalScore() {
		return this.totalScore;
	}
	
	public void setTotalScore(Long totalScore) {
		this.totalScore = totalScore;
	}
	
	/**
	 * 总财富，此模块内的
	 */
	protected Long totalRiches;
	
	public Long getTotalRiches() {
		return this.totalRiches;
	}
	
	public void setTotalRiches(Long totalRiches) {
		this.totalRiches = totalRiches;
	}
	
	/**
	 * 月份，yyyyMM
	 */
	protected Long fdMonth;
	
	public Long getFdMonth() {
		return this.fdMonth;
	}
	
	public void setFdMonth(Long fdMonth) {
		this.fdMonth = fdMonth;
	}
	
	/**
	 * 积分/财富所属人
	 */
	protected SysOrgElement user;
	
	public SysOrgElement getUser() {
		return this.user;
	}
	
	public void setUser(SysOrgElement user){
		this.user = user;
	}

	/**
	 * 所属模块
	 */
	protected KmsIntegralModule module;
	
	public KmsIntegralModule getModule() {
		return this.module;
	}
	
	public void setModule(KmsIntegralModule module){
		this.module = module;
	}

	@Override
	public Class getFormClass() {
		return null;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and cached in a static field shared by all instances. It starts from the
		// parent's mappings, then adds the four flattened user and module fields.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("user.fdId", "userId");
			toFormPropertyMap.put("user.fdName", "userName");
			toFormPropertyMap.put("module.fdId", "moduleId");
			toFormPropertyMap.put("module.fdName", "moduleName");
		}
		return toFormPropertyMap;
	}
}

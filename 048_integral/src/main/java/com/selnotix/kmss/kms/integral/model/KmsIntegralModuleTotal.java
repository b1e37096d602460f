/*
 * Holds one person's running score and riches totals within a module, with no month field, plus
 * the time the row was last changed. It pairs with KmsIntegralModuleTotalForm, and its property
 * map turns the user and module references into id and name form fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralModuleTotalForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 个人模块汇总积分和财富排名表
 * 
 * 用户的积分和财富存放为一条记录
 *
 */
public class KmsIntegralModuleTotal extends BaseModel {

	/**
	 * 最后操作时间
	 */
	protected Date docAlterTime;
	
	public Date getDocAlterTime() {
		return docAlterTime;
	};
	
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
	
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
	 * 用户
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
		return KmsIntegralModuleTotalForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and cached in a static field for every instance. The parent's
		// mappings are copied first so the inherited properties are kept alongside the user and
		// module entries.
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

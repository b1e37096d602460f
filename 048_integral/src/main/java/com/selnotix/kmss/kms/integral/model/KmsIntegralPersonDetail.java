/*
 * Keeps one score detail entry: when it was recorded, the experience and riches amounts, source,
 * rule, module name, target, a status flag, and the person's id, name and department id. The
 * person is held as plain strings rather than an organization reference, so the property map adds
 * nothing beyond the parent's mappings.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonDetailForm;

import java.util.Date;

/**
 * 个人积分明细表
 */
public class KmsIntegralPersonDetail extends BaseModel {

	/**
	 * 记录时间
	 */
	protected Date docCreateTime;
	
	public Date getDocCreateTime() {
		return this.docCreateTime;
	}
	
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/**
	 * 经验
	 */
	protected Integer exp;

	public Integer getExp() {
		return this.exp;
	}
	
	public void setExp(Integer exp) {
		this.exp = exp;
	}
	
	/**
	 * 财富
	 */
	protected Integer riche;

	public Integer getRiche() {
		return this.riche;
	}
	
	public void setRiche(Integer riche) {
		this.riche = riche;
	}

	/**
	 * 积分来源
	 */
	protected String fdSource;

	public String getFdSource() {
		return this.fdSource;
	}
	
	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}
	
	/**
	 * 参与规则
	 */
	protected String fdRule;
	
	public String getFdRule() {
		return this.fdRule;
	}
	
	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}
	
	/**
	 * 积分所属模块
	 */
	protected String modelname;

	public String getModelname() {
		return this.modelname;
	}
	
	public void setModelname(String modelname) {
		this.modelname = modelname;
	}
	
	/**
	 * 用户ID
	 */
	protected String fdPersonId;
	
	public String getFdPersonId() {
		return this.fdPersonId;
	}
	
	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}
	
	/**
	 * 姓名
	 */
	protected String fdPersonName;
	
	public String getFdPersonName() {
		return this.fdPersonName;
	}
	
	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}
	
	/**
	 * 所在部门
	 */
	protected String fdPersonDepartId;
	
	public String getFdPersonDepartId() {
		return this.fdPersonDepartId;
	}
	
	public void setFdPersonDepartId(String fdPersonDepartId) {
		this.fdPersonDepartId = fdPersonDepartId;
	}
	
	/**
	 * 积分状态
	 */
	protected Boolean fdStatus;
	
	public Boolean getFdStatus() {
		return this.fdStatus;
	}
	
	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}
	
	/**
	 * 积分对象
	 */
	protected String fdTarget;
	
	public String getFdTarget() {
		return this.fdTarget;
	}
	
	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}
	
	@Override
	public Class getFormClass() {
		return KmsIntegralPersonDetailForm.class;
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Only the parent's mappings are copied, since every field here is a flat value with no
		// nested reference to flatten.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}

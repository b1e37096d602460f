/*
 * A mutable holder that carries one log and the values worked out for it (owner, status, category,
 * balances, rule) between the steps of the integral calculators. It contains no logic, and each
 * getter returns whatever was last set, or null if nothing was.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;
import com.selnotix.kmss.kms.log.model.KmsLogApp;

/**
 * 日志上下文信息，保存计算时过程中的计算不变数值，避免频繁读取数据库
 */
public class KmsLogContext {

	/**
	 * The target calculator treats this as an organisation element id and may find it null.
	 */
	private String owner = null;

	/**
	 * Copied as-is into the person and target detail records.
	 */
	private Boolean status = null;
	/**
	 * 当前日志所属的类型
	 */
	private String fdCategory = null;

	private KmsLogApp log = null;
	/**
	 * 角色
	 */
	private Float roleBalance = null;

	/**
	 * 系数
	 */
	private Float moduleBalance = null;

	/**
	 * 类型系数
	 */
	private Float categoryBalance = null;
	/**
	 * 积分规则配置
	 */
	private KmsIntegralRule rule = null;


	public KmsLogApp getLog() {
		return log;
	}

	public void setLog(KmsLogApp log) {
		this.log = log;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	public Float getRoleBalance() {
		return roleBalance;
	}

	public void setRoleBalance(Float roleBalance) {
		this.roleBalance = roleBalance;
	}

	public Float getModuleBalance() {
		return moduleBalance;
	}

	public void setModuleBalance(Float moduleBalance) {
		this.moduleBalance = moduleBalance;
	}

	/**
	 * This setter takes a primitive float, unlike the other balance setters, so the category
	 * balance cannot be reset to null through it.
	 */
	public void setCategoryBalance(float categoryBalance) {
		this.categoryBalance = categoryBalance;
	}

	public Float getCategoryBalance() {
		return categoryBalance;
	}

	public KmsIntegralRule getRule() {
		return rule;
	}

	public void setRule(KmsIntegralRule rule) {
		this.rule = rule;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}
}

/*
 * Records one points entry for a target. It holds when the entry happened, the experience and
 * riches amounts, the target id, source, rule and type, the owner's id, name and department, a
 * model name and a status. Each link is kept as a plain string rather than an object reference.
 * getToFormPropertyMap adds two owner entries to the base form mapping and builds its static table
 * on first use.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralTargetDetailForm;

import java.util.Date;

/**
 *
 * 积分目标明细
 *
 *
 */
@SuppressWarnings("serial")
public class KmsIntegralTargetDetail extends BaseModel {
	/**
	 * 成长时间
	 */
	/**
	 * 成长时间
	 */
	protected Date docCreateTime;

	/**
	 * 成长时间
	 *
	 * @return
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 成长时间
	 *
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 成长值
	 */
	/**
	 * 成长值
	 */
	protected Integer exp;

	/**
	 * 成长值
	 *
	 * @return
	 */
	public Integer getExp() {
		// The amounts are Integer wrappers with no default, so an unset entry reads null rather
		// than 0, and using a getter result in arithmetic throws while it is null.
		return exp;
	}

	/**
	 * 成长值
	 *
	 */
	public void setExp(Integer exp) {
		this.exp = exp;
	}

	/**
	 * 财富值
	 */
	/**
	 * 财富值
	 */
	protected Integer riche;

	/**
	 * 财富值
	 *
	 * @return
	 */
	public Integer getRiche() {
		return riche;
	}

	/**
	 * 财富值
	 *
	 */
	public void setRiche(Integer riche) {
		this.riche = riche;
	}

	/**
	 * 对象ID
	 */
	/**
	 * 对象ID
	 */
	protected String fdTarget;

	/**
	 * 对象ID
	 *
	 * @return
	 */
	public String getFdTarget() {
		// The target, rule and owner fields hold ids as strings, so nothing in this class checks
		// that they point at an existing record.
		return fdTarget;
	}

	/**
	 * 对象ID
	 *
	 */
	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	/**
	 * 来源
	 */
	/**
	 * 来源
	 */
	protected String fdSource;

	/**
	 * 来源
	 *
	 * @return
	 */
	public String getFdSource() {
		return fdSource;
	}

	/**
	 * 来源
	 *
	 */
	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

	/**
	 * 规则模块
	 */
	/**
	 * 规则模块
	 */
	protected String fdRule;

	/**
	 * 规则模块
	 *
	 * @return
	 */
	public String getFdRule() {
		return fdRule;
	}

	/**
	 * 规则模块
	 *
	 */
	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	/**
	 * 增加类型步骤
	 */
	/**
	 * 增加类型步骤
	 */
	protected String type;

	/**
	 * 增加类型步骤
	 *
	 * @return
	 */
	public String getType() {
		// A free string; this class enforces no fixed set of values.
		return type;
	}

	/**
	 * 增加类型步骤
	 *
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 拥有者ID
	 */
	/**
	 * 拥有者ID
	 */
	protected String ownerId;

	/**
	 * 拥有者ID
	 *
	 * @return
	 */
	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * 拥有者ID
	 *
	 */
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * 拥有者姓名
	 */
	/**
	 * 拥有者姓名
	 */
	protected String fdOwnerName;

	/**
	 * 拥有者姓名
	 *
	 * @return
	 */
	public String getFdOwnerName() {
		// The owner's name is stored beside ownerId as its own string, so it keeps whatever value
		// was last set.
		return fdOwnerName;
	}

	/**
	 * 拥有者姓名
	 *
	 */
	public void setFdOwnerName(String fdOwnerName) {
		this.fdOwnerName = fdOwnerName;
	}

	/**
	 * 拥有者部门ID
	 */
	protected String fdOwnerDepartId;

	public String getFdOwnerDepartId() {
		return fdOwnerDepartId;
	}

	public void setFdOwnerDepartId(String fdOwnerDepartId) {
		this.fdOwnerDepartId = fdOwnerDepartId;
	}

	/**
	 * 模块名
	 */
	/**
	 * 模块名
	 */
	protected String modelname;

	/**
	 * 模块名
	 *
	 * @return
	 */
	public String getModelname() {
		return modelname;
	}

	/**
	 * 模块名
	 *
	 */
	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	/**
	 * 操作记录状态
	 */
	/**
	 * 操作记录状态
	 */
	protected Boolean fdStatus;

	/**
	 * 操作记录状态
	 *
	 * @return
	 */
	public Boolean getFdStatus() {
		// A Boolean wrapper, so a new entry has a null status until the setter runs.
		return fdStatus;
	}

	/**
	 * 操作记录状态
	 *
	 */
	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Class getFormClass() {
		return KmsIntegralTargetDetailForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call and then reused by every instance through the static field.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("owner.fdId", "ownerId");
			toFormPropertyMap.put("owner.fdName", "ownerName");

		}
		return toFormPropertyMap;
	}

}

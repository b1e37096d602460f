/*
 * Holds one log generation rule as a persistable model: a name, module and model keys and names, a
 * Boolean status, an Integer type, a class name, a service bean, an operate method, a text, a data
 * source and extended module and operate names. getFormClass pairs it with KmsLogGenerateRuleForm.
 * getToFormPropertyMap supplies the model-to-form property mapping, which adds no entries to the
 * one it inherits.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogGenerateRuleForm;

/**
 * 日志生成规则
 */
@SuppressWarnings("unchecked")
public class KmsLogGenerateRule extends BaseModel {

	public Class getFormClass() {
		return KmsLogGenerateRuleForm.class;
	}

	protected String fdName;

	protected String fdModuleKey;

	protected String fdModelKey;

	/**
	 * A Boolean wrapper, so the status can be null as well as true or false; callers that unbox it
	 * must handle null.
	 */
	protected Boolean fdStatus;

	/**
	 * An Integer wrapper that stays null until set.
	 */
	protected Integer fdType;

	protected String fdModelName;

	private String fdClassName;

	protected String fdOperateMethod;

	protected String servicebean;

	private String text;

	private String fdModuleName;

	protected String fdDataSource;

	protected String fdExtendModuleName;

	protected String fdExtendOperateName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public String getFdModelKey() {
		return fdModelKey;
	}

	public void setFdModelKey(String fdModelKey) {
		this.fdModelKey = fdModelKey;
	}

	public Boolean getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdClassName() {
		return fdClassName;
	}

	public void setFdClassName(String fdClassName) {
		this.fdClassName = fdClassName;
	}

	public String getFdOperateMethod() {
		return fdOperateMethod;
	}

	public void setFdOperateMethod(String fdOperateMethod) {
		this.fdOperateMethod = fdOperateMethod;
	}

	public String getServicebean() {
		return servicebean;
	}

	public void setServicebean(String servicebean) {
		this.servicebean = servicebean;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdDataSource() {
		return fdDataSource;
	}

	public void setFdDataSource(String fdDataSource) {
		this.fdDataSource = fdDataSource;
	}

	public String getFdExtendModuleName() {
		return fdExtendModuleName;
	}

	public void setFdExtendModuleName(String fdExtendModuleName) {
		this.fdExtendModuleName = fdExtendModuleName;
	}

	public String getFdExtendOperateName() {
		return fdExtendOperateName;
	}

	public void setFdExtendOperateName(String fdExtendOperateName) {
		this.fdExtendOperateName = fdExtendOperateName;
	}

	/**
	 * Static, so one mapping is shared by every instance of this class rather than built per
	 * object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call creates the map and copies in the parent's entries; every later call
		// returns that same object, so entries the parent gains afterwards are not picked up.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}

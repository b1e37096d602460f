/*
 * Carries a log-generation rule between the pages and KmsLogGenerateRule as fourteen string
 * fields. They cover the module and model keys, the class, method and service bean a rule
 * concerns, and the display names. Even the enable flag and the list of model names are held as
 * plain text. reset clears all fourteen fields before the base reset runs, and getModelClass ties
 * the form to its model.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 日志生成规则 Form
 */
public class KmsLogGenerateRuleForm extends ExtendForm {

	/**
	 * 规则名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 模块标识
	 */
	private String fdModuleKey;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	/**
	 * 模型标识
	 */
	private String fdModelKey;

	public String getFdModelKey() {
		return fdModelKey;
	}

	public void setFdModelKey(String fdModelKey) {
		this.fdModelKey = fdModelKey;
	}

	/**
	 * 是否启用
	 */
	private String fdStatus;

	/**
	 * Although it stands for a yes-or-no setting, the value is held as a String, not a Boolean.
	 */
	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 类型
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 模型名 (逗号分隔)
	 */
	private String fdModelName;

	/**
	 * One string holds several model names separated by commas; the form does not split it.
	 */
	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 类名
	 */
	private String fdClassName;

	public String getFdClassName() {
		return fdClassName;
	}

	public void setFdClassName(String fdClassName) {
		this.fdClassName = fdClassName;
	}

	/**
	 * 操作方法
	 */
	private String fdOperateMethod;

	public String getFdOperateMethod() {
		return fdOperateMethod;
	}

	public void setFdOperateMethod(String fdOperateMethod) {
		this.fdOperateMethod = fdOperateMethod;
	}

	/**
	 * 服务bean
	 */
	private String servicebean;

	/**
	 * The property name is servicebean, all lower case, so a request parameter must use exactly
	 * that spelling to bind.
	 */
	public String getServicebean() {
		return servicebean;
	}

	public void setServicebean(String servicebean) {
		this.servicebean = servicebean;
	}

	/**
	 * 说明
	 */
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 模块名称
	 */
	private String fdModuleName;

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	/**
	 * 数据来源
	 */
	private String fdDataSource;

	public String getFdDataSource() {
		return fdDataSource;
	}

	public void setFdDataSource(String fdDataSource) {
		this.fdDataSource = fdDataSource;
	}

	/**
	 * 扩展模块名称
	 */
	private String fdExtendModuleName;

	public String getFdExtendModuleName() {
		return fdExtendModuleName;
	}

	public void setFdExtendModuleName(String fdExtendModuleName) {
		this.fdExtendModuleName = fdExtendModuleName;
	}

	/**
	 * 扩展操作名称
	 */
	private String fdExtendOperateName;

	public String getFdExtendOperateName() {
		return fdExtendOperateName;
	}

	public void setFdExtendOperateName(String fdExtendOperateName) {
		this.fdExtendOperateName = fdExtendOperateName;
	}

	/**
	 * Resets the fourteen fields in declaration order and then the parent's fields; a field added
	 * to the form needs a line here, or it keeps its old value between bindings.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModuleKey = null;
		fdModelKey = null;
		fdStatus = null;
		fdType = null;
		fdModelName = null;
		fdClassName = null;
		fdOperateMethod = null;
		servicebean = null;
		text = null;
		fdModuleName = null;
		fdDataSource = null;
		fdExtendModuleName = null;
		fdExtendOperateName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsLogGenerateRule.class;
	}
}

/*
 * Collects validation errors for one extension point definition and sorts them by the kind of
 * element that failed. Errors on extension definitions and on rule definitions are wrapped in
 * ExtensionValidatorError and kept in two separate lists. For any other extension element, only
 * the element itself is recorded, once, without its message or exception. Errors on nested
 * configuration elements first walk up the parent chain to the enclosing extension element.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import java.util.ArrayList;
import java.util.List;

public class ExtensionValidatorInfo implements IExtensionValidatorInfo {

	/**
	 * Holds each element at most once, compared with equals.
	 */
	private List<IExtensionElement> errElementList;

	private List<ExtensionValidatorError> ruleList;

	private List<ExtensionValidatorError> extensionList;

	private IExtensionPointDefinition definition;

	public ExtensionValidatorInfo() {
		this(null);
	}

	public ExtensionValidatorInfo(IExtensionPointDefinition definition) {
		this.errElementList = new ArrayList<IExtensionElement>();
		this.ruleList = new ArrayList<ExtensionValidatorError>();
		this.extensionList = new ArrayList<ExtensionValidatorError>();
		this.definition = definition;
	}

	/**
	 * 校验指定的配置元素，添加校验错误信息
	 */
	@Override
	public void setValidateError(IConfigurationElement element, String info) {
		IExtensionElement parentElement = getParentElement(element.getParent());
		setValidateError(parentElement, info);
	}

	/**
	 * 获取指定元素的父节点
	 */
	private IExtensionElement getParentElement(Object parent) {
		// Example: a ConfigurationElement whose parent is another ConfigurationElement whose
		// parent is an Extension. The loop climbs twice and returns the Extension. A null parent
		// returns null. A parent that is not an IExtensionElement fails the cast with
		// ClassCastException.
		while (parent instanceof IConfigurationElement) {
			parent = ((IConfigurationElement) parent).getParent();
		}
		return (IExtensionElement) parent;
	}

	/**
	 * 校验指定的配置元素，添加校验错误信息
	 */
	@Override
	public void setValidateError(IConfigurationElement element, String info, Exception ex) {
		IExtensionElement parentElement = getParentElement(element.getParent());
		setValidateError(parentElement, info, ex);
	}

	/**
	 * 校验指定的配置配置元素，
	 */
	@Override
	public void setValidateError(IExtensionElement element, String info) {
		ExtensionValidatorError code = new ExtensionValidatorError();
		code.setValidateElement(element);
		code.setValidateErrorInfo(info);
		// The type tests run in order, so an element that is both a definition and a rule goes to
		// the extension list.
		if (element instanceof IExtensionDefinition) {
			extensionList.add(code);
		} else if (element instanceof IExtensionRuleDefinition) {
			ruleList.add(code);
		} else if (element != null && !errElementList.contains(element)) {
			errElementList.add(element);
		}
	}

	@Override
	public void setValidateError(IExtensionElement element, String info, Exception ex) {
		ExtensionValidatorError error = new ExtensionValidatorError();
		error.setValidateElement(element);
		error.setException(ex);
		error.setValidateErrorInfo(info);
		// 非法元素
		if (element instanceof IExtensionDefinition) {
			extensionList.add(error);
		} else if (element instanceof IExtensionRuleDefinition) {
			ruleList.add(error);
		} else if (element != null && !errElementList.contains(element)) {
			errElementList.add(element);
		}
	}

	/**
	 * 返回校验错误的扩展点规则
	 */
	public ExtensionValidatorError[] getErrorRuleList() {
		ExtensionValidatorError[] rules = new ExtensionValidatorError[ruleList.size()];
		// When there are no errors, an empty array is returned rather than null.
		if (rules.length > 0) {
			ruleList.toArray(rules);
		}
		return rules;
	}

	/**
	 * 返回校验错误的扩展定义
	 */
	public ExtensionValidatorError[] getErrorExtensionList() {
		ExtensionValidatorError[] extensions = new ExtensionValidatorError[extensionList.size()];
		if (extensions.length > 0) {
			extensionList.toArray(extensions);
		}
		return extensions;
	}

	/**
	 * 返回扩展点
	 */
	@Override
	public IExtensionPointDefinition getExtensionPointDefinition() {
		return definition;
	}

}

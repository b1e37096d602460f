/*
 * Form for a process template record, bound to LbpmTemplate and built on BaseCoreInnerForm. It
 * carries name, type, default and common flags, creator, a link to a common template, delete
 * flags, the flow content and several info strings. fdCommonId and fdCreatorId are turned into
 * model references through a shared, lazily built property map, pointing at LbpmTemplate and
 * SysOrgElement. getFdFlowContentDefault returns the flow content only for one fdType value and an
 * empty string for all others. reset clears all fifteen fields, including those declared after it.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmTemplateForm extends BaseCoreInnerForm {

	private static final long serialVersionUID = 5717973174556249606L;
	// 名称
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 类型
	protected String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	// 是否默认流程
	protected String fdIsDefault = null;

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	// 是否常用模板
	protected String fdIsCommon = null;

	public String getFdIsCommon() {
		return fdIsCommon;
	}

	public void setFdIsCommon(String fdIsCommon) {
		this.fdIsCommon = fdIsCommon;
	}

	// 创建时间
	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	// 常用流程模板ID
	protected String fdCommonId = null;

	public String getFdCommonId() {
		return fdCommonId;
	}

	public void setFdCommonId(String fdCommonId) {
		this.fdCommonId = fdCommonId;
	}

	// 常用流程模板Name
	protected String fdCommonName = null;
	/**
	 * fdCommonIsDelete is declared between fdCommonName and its accessors. It has no converter
	 * entry, and reset nulls it with the rest.
	 */
	private String fdCommonIsDelete;

	public String getFdCommonName() {
		return fdCommonName;
	}

	public void setFdCommonName(String fdCommonName) {
		this.fdCommonName = fdCommonName;
	}

	public String getFdCommonIsDelete() {
		return fdCommonIsDelete;
	}

	public void setFdCommonIsDelete(String fdCommonIsDelete) {
		this.fdCommonIsDelete = fdCommonIsDelete;
	}

	// 创建者id
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	// 创建者
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	
	// 是否删除
	protected String fdIsDelete = null;

	public String getFdIsDelete() {
		return fdIsDelete;
	}

	public void setFdIsDelete(String fdIsDelete) {
		this.fdIsDelete = fdIsDelete;
	}

	/**
	 * Also nulls fdFlowContent, fdIsModified, fdEmbeddedInfo and fdDynamicInfo, which are declared
	 * further down. A field added below must be listed here as well, or it survives reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdType = null;
		fdIsDefault = null;
		fdIsCommon = null;
		fdCreateTime = null;
		fdCommonId = null;
		fdCommonName = null;
		fdCommonIsDelete = null;
		fdCreatorId = null;
		fdCreatorName = null;
		fdIsDelete = null;
		fdFlowContent = null;
		fdIsModified = null;
		fdEmbeddedInfo = null;
		fdDynamicInfo = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {

		return LbpmTemplate.class;
	}

	/**
	 * Static cache shared by all instances, null until first requested.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdCommonId resolves to the same LbpmTemplate class as this form's model, so one
			// template record can refer to another through fdCommon.
			toModelPropertyMap.put("fdCommonId", new FormConvertor_IDToModel("fdCommon", LbpmTemplate.class));
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
	
	
	private String fdFlowContent;
	public String getFdFlowContent() {
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdFlowContent) {
		this.fdFlowContent = fdFlowContent;
	}
	
	// 仅类型为"4"时返回流程内容，否则返回空串
	public String getFdFlowContentDefault() {
		// Traced: with fdType "4" the method returns fdFlowContent as stored, which may be null;
		// with fdType "1" or null it returns "", because "4".equals(null) is false. For any other
		// type, callers never get null.
		if ("4".equals(fdType)) {
			return fdFlowContent;
		}
		
		return "";
	}

	private String fdIsModified;

	public String getFdIsModified() {
		return fdIsModified;
	}

	public void setFdIsModified(String fdIsModified) {
		this.fdIsModified = fdIsModified;
	}
	
	private String fdEmbeddedInfo;

	public String getFdEmbeddedInfo() {
		return fdEmbeddedInfo;
	}

	public void setFdEmbeddedInfo(String fdEmbeddedInfo) {
		this.fdEmbeddedInfo = fdEmbeddedInfo;
	}

	private String fdDynamicInfo;
	public String getFdDynamicInfo() {
		return fdDynamicInfo;
	}

	public void setFdDynamicInfo(String fdDynamicInfo) {
		this.fdDynamicInfo = fdDynamicInfo;
	}
}

/*
 * Carries one interface call record between the request and SysModelingInterfaceLog, the model
 * named by getModelClass. Status is an Integer, and every other value, times included, is held as
 * a String. reset nulls all thirteen fields before handing over to the parent reset. The
 * form-to-model map is built once, on first use, by copying the inherited mappings and adding
 * docCreateTime as a no-convert property.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingInterfaceLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 建模接口调用记录表单
 */
public class SysModelingInterfaceLogForm extends ExtendForm {

	private String fdName;

	/**
	 * Boxed Integer, so an unset status stays null instead of defaulting to 0.
	 */
	private Integer fdStatus;

	/**
	 * Consume time is kept as text, and any numeric meaning is left to whatever code fills or
	 * reads it.
	 */
	private String fdConsumeTime;

	private String fdMessage;

	private String fdEndTime;

	private String docCreateTime;

	private String docCreatorId;

	private String docCreatorName;

	private String fdIp;

	private String fdAppId;

	private String fdAppName;

	private String fdAppModelId;

	private String fdAppModelName;

	@Override
	public Class<SysModelingInterfaceLog> getModelClass() {
		return SysModelingInterfaceLog.class;
	}

	/**
	 * Shared by all instances, and it stays null until the first getToModelPropertyMap call fills
	 * it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check makes the build run only on first use, and putAll keeps the parent's
		// entries alongside the docCreateTime entry.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return toModelPropertyMap;
	}

	/**
	 * Clears every field declared here, so a reused form instance carries no values from one
	 * request into the next.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdStatus = null;
		this.fdConsumeTime = null;
		this.fdMessage = null;
		this.fdEndTime = null;
		this.docCreateTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdIp = null;
		this.fdAppId = null;
		this.fdAppName = null;
		this.fdAppModelId = null;
		this.fdAppModelName = null;

		// Runs after the local fields are cleared, so the parent's reset still applies to the
		// fields the parent declares.
		super.reset(mapping, request);
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdConsumeTime() {
		return fdConsumeTime;
	}

	public void setFdConsumeTime(String fdConsumeTime) {
		this.fdConsumeTime = fdConsumeTime;
	}

	public String getFdMessage() {
		return fdMessage;
	}

	public void setFdMessage(String fdMessage) {
		this.fdMessage = fdMessage;
	}

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdAppId() {
		return fdAppId;
	}

	public void setFdAppId(String fdAppId) {
		this.fdAppId = fdAppId;
	}

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdAppModelId() {
		return fdAppModelId;
	}

	public void setFdAppModelId(String fdAppModelId) {
		this.fdAppModelId = fdAppModelId;
	}

	public String getFdAppModelName() {
		return fdAppModelName;
	}

	public void setFdAppModelName(String fdAppModelName) {
		this.fdAppModelName = fdAppModelName;
	}
}

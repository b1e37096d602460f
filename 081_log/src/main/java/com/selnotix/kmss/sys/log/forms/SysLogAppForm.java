/*
 * Holds one application-log record as eight string fields: creation time, IP, operator name and
 * id, URL, method, method parameters and target id. Each value has its own getter and setter.
 * reset clears them all, and getModelClass names no model.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogAppForm extends ExtendForm {

	// 日志产生时间
	private String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	// IP地址
	private String fdIp = null;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	// 操作人
	private String fdOperator = null;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}
	// 操作人ID
	private String fdOperatorId = null;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}
	// URL地址
	private String fdUrl = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	// 操作方法(参数)
	private String fdParaMethod = null;

	public String getFdParaMethod() {
		return fdParaMethod;
	}

	public void setFdParaMethod(String fdParaMethod) {
		this.fdParaMethod = fdParaMethod;
	}

	// 操作方法
	private String fdMethod = null;

	public String getFdMethod() {
			return fdMethod;
		}

	public void setFdMethod(String fdMethod) {
			this.fdMethod = fdMethod;
		}
	// 目标Id
	private String fdTargetId = null;

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	/**
	 * Nulls all eight fields declared here first, then calls the parent reset last. By the time
	 * the parent's own clearing runs, this class's fields are already empty.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdCreateTime = null;
		this.fdIp = null;
		this.fdOperator = null;
		this.fdOperatorId = null ;
		this.fdUrl = null ;
		this.fdMethod = null;
		this.fdParaMethod = null;
		this.fdTargetId = null;
		super.reset(mapping, request);
	}

	/**
	 * Returns null instead of a model class. The backup, export and failed-job forms in this
	 * package each return their model class instead.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}

}

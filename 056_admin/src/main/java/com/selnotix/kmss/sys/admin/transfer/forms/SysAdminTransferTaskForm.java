/*
 * Form bean that carries transfer task fields as strings between request binding and the
 * SysAdminTransferTask model. reset clears every field before the base reset, and the model
 * property map is built once and shared by all instances.
 */
package com.selnotix.kmss.sys.admin.transfer.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAdminTransferTaskForm extends ExtendForm {

	private static final long serialVersionUID = -8238349341967950142L;

	protected String fdUuid = null;
	public String getFdUuid() {
		return this.fdUuid;
	}
	public void setFdUuid(String fdUuid) {
		this.fdUuid = fdUuid;
	}

	protected String fdName = null;
	public String getFdName() {
		return this.fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdDescription = null;
	public String getFdDescription() {
		return this.fdDescription;
	}
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	protected String fdStatus = null;
	public String getFdStatus() {
		return this.fdStatus;
	}
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	protected String fdResult = null;
	public String getFdResult() {
		return this.fdResult;
	}
	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	protected String fdDetails = null;
	public String getFdDetails() {
		return this.fdDetails;
	}
	public void setFdDetails(String fdDetails) {
		this.fdDetails = fdDetails;
	}

	protected String fdParams = null;
	public String getFdParams() {
		return this.fdParams;
	}
	public void setFdParams(String fdParams) {
		this.fdParams = fdParams;
	}

	protected String fdRunTime = null;
	public String getFdRunTime() {
		return this.fdRunTime;
	}
	public void setFdRunTime(String fdRunTime) {
		this.fdRunTime = fdRunTime;
	}

	protected String docCreateTime = null;
	public String getDocCreateTime() {
		return this.docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field returns to null, so values bound by an earlier request do not carry over
		// into the next one.
		this.fdUuid = null;
		this.fdName = null;
		this.fdDescription = null;
		this.fdStatus = null;
		this.fdResult = null;
		this.fdDetails = null;
		this.fdParams = null;
		this.fdRunTime = null;
		this.docCreateTime = null;
		super.reset(mapping, request);
	}
	/**
	 * Names the model class this form converts to and from.
	 */
	public Class<?> getModelClass() {
		return SysAdminTransferTask.class;
	}

	/**
	 * Static, so once built, one map is shared by every form instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call by copying the base class's mapping with no entries added, so
		// conversion follows only the inherited rules.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// putAll copies the entries at build time; later calls return the stored map without
			// consulting the base class again.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}

/*
 * Form of one maintenance log entry, each value kept as text and converted to and from
 * ModelingMaintenanceLog. It defines no property map of its own, so conversion uses only what
 * ExtendForm provides. reset clears all thirteen fields before each bind.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.model;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a maintenance task's log entry.
 */
public class ModelingMaintenanceLogForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdIp;

	/**
	 * Runtime id of the task run this entry logs.
	 */
	private String fdRuntimeId;

	private String fdStatus;

	/**
	 * fdContext and fdContextJson are separate text fields; this form keeps them apart and does
	 * not derive one from the other.
	 */
	private String fdContext;

	private String fdStartTime;

	private String fdEndTime;

	private String docCreateTime;

	private String fdContextType;

	/**
	 * Held as text; this form does not parse or check it.
	 */
	private String fdTime;

	private String fdContextJson;

	private String docCreatorName;

	/**
	 * The creator is kept both as id and as name, so a page can show the name without a lookup.
	 */
	private String docCreatorId;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdRuntimeId() {
		return fdRuntimeId;
	}

	public void setFdRuntimeId(String fdRuntimeId) {
		this.fdRuntimeId = fdRuntimeId;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdContext() {
		return fdContext;
	}

	public void setFdContext(String fdContext) {
		this.fdContext = fdContext;
	}

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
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

	public String getFdContextType() {
		return fdContextType;
	}

	public void setFdContextType(String fdContextType) {
		this.fdContextType = fdContextType;
	}

	public String getFdTime() {
		return fdTime;
	}

	public void setFdTime(String fdTime) {
		this.fdTime = fdTime;
	}

	public String getFdContextJson() {
		return fdContextJson;
	}

	public void setFdContextJson(String fdContextJson) {
		this.fdContextJson = fdContextJson;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * Every field is cleared before binding so a reused form carries nothing over from an earlier
	 * request; super.reset then clears the inherited fields.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdIp = null;
		fdRuntimeId = null;
		fdStatus = null;
		fdContext = null;
		fdStartTime = null;
		fdEndTime = null;
		docCreateTime = null;
		fdContextType = null;
		fdTime = null;
		fdContextJson = null;
		docCreatorName = null;
		docCreatorId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingMaintenanceLog.class;
	}
}

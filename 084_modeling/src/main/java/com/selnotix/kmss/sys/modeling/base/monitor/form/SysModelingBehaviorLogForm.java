/*
 * Holds twenty-three text properties of one run log entry for the SysModelingBehaviorLog model:
 * ids and names of the model, behavior, application and creator, the run type, consumed time,
 * status and message, and commit, start, end and suspend times, each of these times with a second
 * Date-suffixed string. Everything passes through plain getters and setters with no checks, and
 * reset nulls each field before the base reset. The class overrides no property map, unlike
 * ModelingAppNavForm.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a business trigger's run log entry.
 */
public class SysModelingBehaviorLogForm extends ExtendForm {

	/**
	 * Fixed serialization id; a serialized copy loads back only into a class with the same id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The model's id and its display name (fdModelName) are separate fields; setting one does not
	 * fill the other.
	 */
	private String fdModelId;

	private String fdName;

	private String fdBehaviorId;

	/**
	 * Free text; nothing in the form limits the run type to a set of values.
	 */
	private String fdBehaviorRunType;

	/**
	 * A String, not a number, so the consumed time is kept exactly as given and any unit or format
	 * is up to whoever fills it.
	 */
	private String fdConsumeTime;

	/**
	 * Status, and the message below, are plain strings with no check on value or length here.
	 */
	private String fdStatus;

	private String fdMessage;

	/**
	 * Commit, start and end time each have a twin field ending in Date, declared below; the twins
	 * are independent strings, so a caller must fill and read each pair together.
	 */
	private String fdCommitTime;

	private String fdStartTime;

	private String fdEndTime;

	private String fdCommitTimeDate;

	private String fdStartTimeDate;

	private String fdEndTimeDate;

	/**
	 * The suspend start and end times follow the same pattern, each with its own Date-suffixed
	 * twin that is set separately.
	 */
	private String fdSuspendStartTime;

	private String fdSuspendEndTime;

	private String fdSuspendStartTimeDate;

	private String fdSuspendEndTimeDate;

	private String fdModelName;

	/**
	 * The application travels as an id and name pair, as the model and the creator do; the two are
	 * never derived from each other here.
	 */
	private String fdApplicationId;

	private String fdApplicationName;

	private String docCreatorName;

	private String docCreatorId;

	private String docCreateTime;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdBehaviorId() {
		return fdBehaviorId;
	}

	public void setFdBehaviorId(String fdBehaviorId) {
		this.fdBehaviorId = fdBehaviorId;
	}

	public String getFdBehaviorRunType() {
		return fdBehaviorRunType;
	}

	public void setFdBehaviorRunType(String fdBehaviorRunType) {
		this.fdBehaviorRunType = fdBehaviorRunType;
	}

	public String getFdConsumeTime() {
		return fdConsumeTime;
	}

	public void setFdConsumeTime(String fdConsumeTime) {
		this.fdConsumeTime = fdConsumeTime;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdMessage() {
		return fdMessage;
	}

	public void setFdMessage(String fdMessage) {
		this.fdMessage = fdMessage;
	}

	public String getFdCommitTime() {
		return fdCommitTime;
	}

	public void setFdCommitTime(String fdCommitTime) {
		this.fdCommitTime = fdCommitTime;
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

	public String getFdCommitTimeDate() {
		return fdCommitTimeDate;
	}

	public void setFdCommitTimeDate(String fdCommitTimeDate) {
		this.fdCommitTimeDate = fdCommitTimeDate;
	}

	public String getFdStartTimeDate() {
		return fdStartTimeDate;
	}

	public void setFdStartTimeDate(String fdStartTimeDate) {
		this.fdStartTimeDate = fdStartTimeDate;
	}

	public String getFdEndTimeDate() {
		return fdEndTimeDate;
	}

	public void setFdEndTimeDate(String fdEndTimeDate) {
		this.fdEndTimeDate = fdEndTimeDate;
	}

	public String getFdSuspendStartTime() {
		return fdSuspendStartTime;
	}

	public void setFdSuspendStartTime(String fdSuspendStartTime) {
		this.fdSuspendStartTime = fdSuspendStartTime;
	}

	public String getFdSuspendEndTime() {
		return fdSuspendEndTime;
	}

	public void setFdSuspendEndTime(String fdSuspendEndTime) {
		this.fdSuspendEndTime = fdSuspendEndTime;
	}

	public String getFdSuspendStartTimeDate() {
		return fdSuspendStartTimeDate;
	}

	public void setFdSuspendStartTimeDate(String fdSuspendStartTimeDate) {
		this.fdSuspendStartTimeDate = fdSuspendStartTimeDate;
	}

	public String getFdSuspendEndTimeDate() {
		return fdSuspendEndTimeDate;
	}

	public void setFdSuspendEndTimeDate(String fdSuspendEndTimeDate) {
		this.fdSuspendEndTimeDate = fdSuspendEndTimeDate;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getFdApplicationName() {
		return fdApplicationName;
	}

	public void setFdApplicationName(String fdApplicationName) {
		this.fdApplicationName = fdApplicationName;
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

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Sets all 23 fields to null in declaration order, then runs the base reset; a field added
		// to the class must also be added here, or it keeps its value from an earlier fill.
		fdModelId = null;
		fdName = null;
		fdBehaviorId = null;
		fdBehaviorRunType = null;
		fdConsumeTime = null;
		fdStatus = null;
		fdMessage = null;
		fdCommitTime = null;
		fdStartTime = null;
		fdEndTime = null;
		fdCommitTimeDate = null;
		fdStartTimeDate = null;
		fdEndTimeDate = null;
		fdSuspendStartTime = null;
		fdSuspendEndTime = null;
		fdSuspendStartTimeDate = null;
		fdSuspendEndTimeDate = null;
		fdModelName = null;
		fdApplicationId = null;
		fdApplicationName = null;
		docCreatorName = null;
		docCreatorId = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Links this form to the run log model; the model is chosen here, not from any field
		// value.
		return SysModelingBehaviorLog.class;
	}
}

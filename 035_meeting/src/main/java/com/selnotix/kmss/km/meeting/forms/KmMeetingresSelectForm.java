/*
 * Holds selection criteria for resources: a category, start and finish date and time, a continuity
 * flag, a conflict flag, a meeting-resource flag, and a list of contained-item rows. It declares
 * no model class, reset or property map of its own, so its fields carry only their values and
 * initializer defaults. fdIsConflict starts as the string "false", and the other string fields
 * start as null.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class KmMeetingresSelectForm extends ExtendForm {

	private String docCategoryId = null;

	private String docCategoryName = null;

	// 是否有冲突
	private String fdIsConflict = "false";

	// 是否会议资源
	private String fdIsMeetingResource = null;

	// 开始日期
	private String fdStartDate = null;

	// 开始时间
	private String fdStartTime = null;

	// 结束日期
	private String fdFinishDate = null;

	// 结束时间
	private String fdFinishTime = null;
	
	//资源是否连续
	private String fdResourceContinue = null; 

	/**
	 * Typed by KmMeetingresInfoContainsForm, the same row type KmMeetingresInfoForm uses for its
	 * contained items; the setter may replace the list object itself.
	 */
	private List fdInfoContainFormList = new AutoArrayList(
			KmMeetingresInfoContainsForm.class);

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public List getFdInfoContainFormList() {
		return fdInfoContainFormList;
	}

	public void setFdInfoContainFormList(List fdInfoContainFormList) {
		this.fdInfoContainFormList = fdInfoContainFormList;
	}

	public String getFdIsConflict() {
		return fdIsConflict;
	}

	public void setFdIsConflict(String fdIsConflict) {
		this.fdIsConflict = fdIsConflict;
	}

	public String getFdIsMeetingResource() {
		return fdIsMeetingResource;
	}

	public void setFdIsMeetingResource(String fdIsMeetingResource) {
		this.fdIsMeetingResource = fdIsMeetingResource;
	}

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * Returns null, so this form names no model type to map to.
	 */
	public Class getModelClass() {
		return null;
	}

	public String getFdResourceContinue() {
		return fdResourceContinue;
	}

	public void setFdResourceContinue(String fdResourceContinue) {
		this.fdResourceContinue = fdResourceContinue;
	}
}

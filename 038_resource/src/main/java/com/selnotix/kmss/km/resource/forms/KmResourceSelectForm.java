/*
 * Carries the criteria for selecting a resource as plain strings: name, category id and name,
 * conflict and meeting-resource flags, start and finish date and time, a continue flag, and a list
 * of contained-item sub-forms. Nothing here parses or checks the values, and each getter returns
 * exactly what the matching setter last stored.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class KmResourceSelectForm extends ExtendForm {
	private String fdName = null;
	private String docCategoryId = null;
	private String docCategoryName = null;
	/**
	 * Only this flag starts with a value, the string "false", so it reads "false" until it is set;
	 * every other string field reads null until its setter is called.
	 */
	private String fdIsConflict = "false";
	private String fdIsMeetingResource = null;
	/**
	 * Start and finish are each held as a separate date string and time string, so any format
	 * checking or combining is left to the code that uses them.
	 */
	private String fdStartDate = null;
	private String fdStartTime = null;
	private String fdFinishDate = null;
	private String fdFinishTime = null;
	private String fdResourceContinue = null;
	/**
	 * Starts as an AutoArrayList built with KmResourceInfoContainsForm as its element class;
	 * setFdInfoContainFormList stores the list it is given and replaces this one.
	 */
	private List fdInfoContainFormList = new AutoArrayList(KmResourceInfoContainsForm.class);

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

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

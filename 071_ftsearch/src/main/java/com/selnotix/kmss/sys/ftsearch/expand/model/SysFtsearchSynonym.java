/*
 * Model of one synonym group stored as a single string, with creator id and name, a creation time
 * and a sync state. It converts to SysFtsearchSynonymForm.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchSynonymForm;

import java.util.Date;

/**
 * 同义词：一行为一组同义词（fdSynonymSet，以逗号分隔）
 */
public class SysFtsearchSynonym extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdSynonymSet;

	protected String docCreatorName;

	protected Date fdCreateTime;

	protected String fdCreatorId;

	/**
	 * A free string; nothing in this class sets it or limits its values.
	 */
	protected String fdSynchState;

	public String getFdSynonymSet() {
		return fdSynonymSet;
	}

	public void setFdSynonymSet(String fdSynonymSet) {
		this.fdSynonymSet = fdSynonymSet;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdSynchState() {
		return fdSynchState;
	}

	public void setFdSynchState(String fdSynchState) {
		this.fdSynchState = fdSynchState;
	}

	@Override
	public Class getFormClass() {
		return SysFtsearchSynonymForm.class;
	}
}

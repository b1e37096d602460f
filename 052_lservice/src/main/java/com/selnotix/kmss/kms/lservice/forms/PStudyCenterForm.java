/*
 * String-valued form for PStudyCenter, with eight fields, plain accessors, a reset that clears all
 * of them, and a property map shared by every instance. getModelClass ties the form to
 * PStudyCenter, and getToModelPropertyMap supplies the form-to-model mapping, which holds only
 * what the inherited map contains.
 */
package com.selnotix.kmss.kms.lservice.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.lservice.model.PStudyCenter;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class PStudyCenterForm extends ExtendForm {
	private static final long serialVersionUID = 5186237741306902169L;
	protected String fdModel;
	protected String fdModelId;
	protected String docSubject;
	protected String score;
	protected String fdName;
	protected String process;
	/**
	 * These fields start with a capital letter, but their bean property names come from
	 * getBeginTime, setBeginTime, getEndTime and setEndTime, which read and write them directly.
	 */
	protected String BeginTime;
	protected String EndTime;

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdModel = null;
		this.fdModelId = null;
		this.docSubject = null;
		this.score = null;
		this.fdName = null;
		this.BeginTime = null;
		this.EndTime = null;
		this.process = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return PStudyCenter.class;
	}

	/**
	 * Static, so one map is shared by all instances; it stays null until the first call below.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The first call copies the inherited map into a new one; later calls return that same
		// object, so a change made by any caller is seen by every form.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}

}

/*
 * Holds one row of the personal study center as a model: the source record it came from (fdModel
 * and fdModelId), its subject and name, score and progress as text, and the dates btime, etime and
 * docCreateTime. It has plain getters and setters, and getFormClass pairs it with
 * PStudyCenterForm.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.lservice.forms.PStudyCenterForm;

import java.util.Date;

/**
 * One row of the personal study center: a record of a mission source (fdModel) with its subject,
 * score, progress and times.
 */
public class PStudyCenter extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModel;

	private String fdModelId;

	private String docSubject;

	/**
	 * Score and progress are strings, so no numeric check or range applies in this class.
	 */
	private String score;

	private String fdName;

	private String process;

	private Date btime;

	private Date etime;

	private Date docCreateTime;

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

	public Date getBtime() {
		return btime;
	}

	public void setBtime(Date btime) {
		this.btime = btime;
	}

	public Date getEtime() {
		return etime;
	}

	public void setEtime(Date etime) {
		this.etime = etime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Returns PStudyCenterForm as the form class paired with this model.
	 */
	@Override
	public Class getFormClass() {
		return PStudyCenterForm.class;
	}
}

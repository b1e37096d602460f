/*
 * Plain data model for a missive record: subject, type, document number, drafter, draft date,
 * emergency level and secret level. Creation details come from BaseCreateInfoModel. No form class
 * is tied to it, so it carries values without a model-to-form mapping.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

import java.util.Date;

public class KmImissiveData extends BaseCreateInfoModel {

	@Override
	public Class getFormClass()
	{
		// Returns null, so no form class is associated with this model.
		return null;
	}
	/**
	 * 标题
	 */
	protected String docSubject;

	/***
	 * 类型
	 */
	protected String fdType;

	public String getFdType()
	{
		return fdType;
	}

	public void setFdType(String fdType)
	{
		this.fdType = fdType;
	}

	/**
	 * 文号
	 */
	protected String fdDocNum;

	public String getDocSubject()
	{
		return docSubject;
	}

	public void setDocSubject(String docSubject)
	{
		this.docSubject = docSubject;
	}

	public String getFdDocNum()
	{
		return this.fdDocNum;
	}

	public void setFdDocNum(String fdDocNum)
	{
		this.fdDocNum = fdDocNum;
	}

	
	/**
	 * 拟稿人
	 */
	protected String fdDrafter;
	public String getFdDrafter()
	{
		return this.fdDrafter;
	}

	public void setFdDrafter(String fdDrafter)
	{
		this.fdDrafter = fdDrafter;
	}

	/**
	 * 拟稿日期
	 */
	protected Date fdDraftTime;

	/**
	 *紧急程度
	 */
	protected String fdEmergency;
	
	public String getFdEmergency() {
		return fdEmergency;
	}
	public void setFdEmergency(String fdEmergency) {
		this.fdEmergency = fdEmergency;
	}
	
	/**
	 *密级
	 */
	protected String fdSecret;
	public String getFdSecret() {
		return fdSecret;
	}
	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}
	
	public Date getFdDraftTime()
	{
		return fdDraftTime;
	}

	public void setFdDraftTime(Date fdDraftTime)
	{
		this.fdDraftTime = fdDraftTime;
	}

	
}

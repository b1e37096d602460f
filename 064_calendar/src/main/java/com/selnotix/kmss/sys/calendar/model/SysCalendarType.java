/*
 * Holds a calendar category (name, icon string, sort order, description, and creator with creation
 * time) that SysCalendarMain entries point to through sysCalendarType. getToFormPropertyMap adds
 * the creator's name and id to the inherited mapping so the shared converters can fill
 * SysCalendarTypeForm.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarTypeForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class SysCalendarType extends BaseModel
{
	
	protected String fdName;
	protected String fdIco;
	/**
	 * No default, so a new type has a null order until one is set.
	 */
	protected Long fdOrder;
	
	/**
	 * 创建时间
	 */
	protected Date docCreateTime;
	
	/**
	 * 描述
	 */
	protected String fdDescription;
	
	protected SysOrgElement docCreator = null;
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdIco() {
		return fdIco;
	}

	public void setFdIco(String fdIco) {
		this.fdIco = fdIco;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}
	
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once in a local map and then published to the volatile static field, as in the
		// other calendar models.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The creator's id goes to the form field docCreateId.
			toFormPropertyMap.put("docCreator.fdId", "docCreateId");
			SysCalendarType.toFormPropertyMap = toFormPropertyMap;
		} 
		return toFormPropertyMap;
	}
	
	public Class getFormClass() {
		return SysCalendarTypeForm.class;
	}

	
	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

}

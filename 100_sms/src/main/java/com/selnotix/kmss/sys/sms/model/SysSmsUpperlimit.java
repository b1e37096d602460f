/*
 * Persistent model that holds the Integer settings fdUpperlimit and fdByperiod, the creator and
 * last editor with their times, and a list of linked people. getToFormPropertyMap tells the base
 * model how to copy these fields into SysSmsUpperlimitForm.
 */
package com.selnotix.kmss.sys.sms.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.sms.forms.SysSmsUpperlimitForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysSmsUpperlimit extends BaseModel {
	protected Integer fdUpperlimit;
	protected Integer fdByperiod;
	protected Date docCreateTime;
	protected Date docAlterTime;
	protected SysOrgElement fdCreator = null;
	protected SysOrgElement fdAlteror = null;

	public Integer getFdUpperlimit() {
		return fdUpperlimit;
	}

	public void setFdUpperlimit(Integer fdUpperlimit) {
		this.fdUpperlimit = fdUpperlimit;
	}

	public Integer getFdByperiod() {
		return fdByperiod;
	}

	public void setFdByperiod(Integer fdByperiod) {
		this.fdByperiod = fdByperiod;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Kept as a raw List; the form conversion reads fdId and fdName from each element.
	 */
	protected List theSmsPersons = new ArrayList();
	/**
	 * Shared by all instances and built on first use; volatile, so a thread that sees the
	 * reference also sees the filled map.
	 */
	protected static volatile ModelToFormPropertyMap toFormPropertyMap;

	public List getTheSmsPersons() {
		return theSmsPersons;
	}

	public void setTheSmsPersons(List theSmsPersons) {
		this.theSmsPersons = theSmsPersons;
	}

	@Override
	public Class getFormClass() {
		return SysSmsUpperlimitForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled completely before the assignment below publishes it, so threads racing
		// here each build an identical map and the last write wins.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Copying the base model's mappings first keeps inherited fields converting, and this
			// model's own entries are added on top.
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCreator.fdId", "docCreatorId");
			map.put("fdCreator.fdName", "docCreatorName");
			map.put("fdAlteror.fdId", "docAlterorId");
			map.put("fdAlteror.fdName", "docAlterorName");
			map.put("docCreateTime",
					(new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("date")));
			map.put("docAlterTime",
					(new ModelConvertor_Common("docAlterTime")
							.setDateTimeType("date")));
			// Turns the person list into two form strings: fdId values go to theSmsPersonIds and
			// fdName values to theSmsPersonNames, matching the colon-separated names position by
			// position.
			map.put("theSmsPersons",
					new ModelConvertor_ModelListToString("theSmsPersonIds:theSmsPersonNames",
							"fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgElement getFdAlteror() {
		return fdAlteror;
	}

	public void setFdAlteror(SysOrgElement fdAlteror) {
		this.fdAlteror = fdAlteror;
	}
}

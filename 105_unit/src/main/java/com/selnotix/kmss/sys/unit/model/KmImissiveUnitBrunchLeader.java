/*
 * Persistent leader record linking one organization element to the units it oversees, with its
 * creator and creation time. getFormClass and the lazily built static map pair it with
 * KmImissiveUnitBrunchLeaderForm. Reference ids and names are copied to flat form fields, and the
 * unit list becomes one id string and one name string.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.forms.KmImissiveUnitBrunchLeaderForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分管领导：一位领导及其分管的单位；保存时领导被写入各单位的分管领导。
 */
public class KmImissiveUnitBrunchLeader extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 分管领导
	 */
	private SysOrgElement fdLeader;

	/**
	 * 分管的单位
	 */
	private List<KmImissiveUnit> fdUnits = new ArrayList<KmImissiveUnit>();

	/**
	 * 创建者
	 */
	private SysOrgPerson docCreator;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	public SysOrgElement getFdLeader() {
		return fdLeader;
	}

	public void setFdLeader(SysOrgElement fdLeader) {
		this.fdLeader = fdLeader;
	}

	/**
	 * Returns the live list, so changes a caller makes to it change the model.
	 */
	public List<KmImissiveUnit> getFdUnits() {
		return fdUnits;
	}

	public void setFdUnits(List<KmImissiveUnit> fdUnits) {
		this.fdUnits = fdUnits;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveUnitBrunchLeaderForm.class;
	}

	/**
	 * Built once and shared by all instances; a first call from two threads at once may build it
	 * twice.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdLeader.fdId", "fdLeaderId");
			toFormPropertyMap.put("fdLeader.fdName", "fdLeaderName");
			// Each unit's fdId goes into fdUnitIds and its fdName into fdUnitNames, paired
			// position by position through the colon in both patterns.
			toFormPropertyMap.put("fdUnits", new ModelConvertor_ModelListToString("fdUnitIds:fdUnitNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}

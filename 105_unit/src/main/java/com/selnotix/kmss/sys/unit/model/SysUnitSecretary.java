/*
 * Persistent secretary record: a person and a supervising person attached to one owning unit and
 * to the list of units they handle. It also holds an order, a note, an availability flag that
 * starts true, and creator data. The form class and the lazily published static map pair it with
 * SysUnitSecretaryForm. Each reference's id and name go to flat form fields, and the unit list
 * becomes one id string and one name string.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.forms.SysUnitSecretaryForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单位内勤：负责若干单位的人员及其监督人。
 */
public class SysUnitSecretary extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 排序号
	 */
	private Integer fdOrder;

	/**
	 * 是否有效
	 */
	private Boolean fdIsAvailable = Boolean.TRUE;

	/**
	 * 内勤人员
	 */
	private SysOrgPerson fdPerson;

	/**
	 * 监督人
	 */
	private SysOrgPerson fdSupervisePerson;

	/**
	 * 所属单位
	 */
	private KmImissiveUnit fdBelongUnit;

	/**
	 * 说明
	 */
	private String fdContent;

	/**
	 * 负责的单位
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

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public SysOrgPerson getFdSupervisePerson() {
		return fdSupervisePerson;
	}

	public void setFdSupervisePerson(SysOrgPerson fdSupervisePerson) {
		this.fdSupervisePerson = fdSupervisePerson;
	}

	public KmImissiveUnit getFdBelongUnit() {
		return fdBelongUnit;
	}

	public void setFdBelongUnit(KmImissiveUnit fdBelongUnit) {
		this.fdBelongUnit = fdBelongUnit;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	/**
	 * Returns the live list, not a copy.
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
		return SysUnitSecretaryForm.class;
	}

	/**
	 * volatile lets every thread see whole a map that another thread has published.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The map is filled in a local first and stored only at the end, so no thread reads a
			// half-filled map; two first calls at once may each build one, and the later store
			// wins with the same entries.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Base entries go in first, so any key set below replaces a base one.
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("fdPerson.fdId", "fdPersonId");
			map.put("fdPerson.fdName", "fdPersonName");
			map.put("fdSupervisePerson.fdId", "fdSupervisePersonId");
			map.put("fdSupervisePerson.fdName", "fdSupervisePersonName");
			map.put("fdBelongUnit.fdId", "fdBelongUnitId");
			map.put("fdBelongUnit.fdName", "fdBelongUnitName");
			// Each unit's fdId goes to fdUnitIds and its fdName to fdUnitNames, paired by the
			// colon patterns.
			map.put("fdUnits", new ModelConvertor_ModelListToString("fdUnitIds:fdUnitNames", "fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

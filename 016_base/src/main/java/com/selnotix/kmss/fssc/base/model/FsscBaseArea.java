/*
 * Persistent bean for an area entry owned by a company and bound to FsscBaseAreaForm. It extends
 * the inherited model-to-form mapping so the company, creator and alteror reach the form as
 * separate id and name fields.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseAreaForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 地区
 */
public class FsscBaseArea extends BaseModel {

	private static final long serialVersionUID = 1L;

	// 地区名称
	private String fdArea;

	private FsscBaseCompany fdCompany;

	/**
	 * If the dictionary types this as Integer, imported text goes through BigDecimal, so "3.0"
	 * becomes 3.
	 */
	private Integer fdOrder;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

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

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<FsscBaseAreaForm> getFormClass() {
		return FsscBaseAreaForm.class;
	}

	/**
	 * One map shared by all FsscBaseArea instances and built on first use.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// If two threads see null together, each builds an identical map and the last assignment
		// wins.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited entries are copied first, and the entries below are added on top of them.
			map.putAll(super.getToFormPropertyMap());
			// Each nested model path maps to a flat form field, so the form carries ids and names
			// rather than the related models.
			map.put("fdCompany.fdId", "fdCompanyId");
			map.put("fdCompany.fdName", "fdCompanyName");
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			// The shared field is set only after every entry is in place.
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

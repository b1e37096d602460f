/*
 * Holds a budget scheme: a name, a code, a dimension string, a period, an availability flag, a
 * sort order, the list of companies it applies to, and creation audit fields. It is a plain data
 * holder with no logic beyond its accessors.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预算方案：适用公司、预算维度（以分号分隔的维度编号，如 "1;2;"）和预算期间
 */
public class FsscBaseBudgetScheme extends BaseModel {

	private static final long serialVersionUID = 8427109736530297124L;

	private String fdName;

	private String fdCode;

	// 预算维度，以分号分隔
	private String fdDimension;

	// 预算期间
	private String fdPeriod;

	/**
	 * This is a boxed Boolean, so it can be null as well as true or false, and unboxing a null
	 * value throws NullPointerException.
	 */
	private Boolean fdIsAvailable;

	private Integer fdOrder;

	// 适用公司
	private List<FsscBaseCompany> fdCompanys = new ArrayList<FsscBaseCompany>();

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdDimension() {
		return fdDimension;
	}

	public void setFdDimension(String fdDimension) {
		this.fdDimension = fdDimension;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers that add or remove companies change
	 * this scheme directly. The list starts as an empty ArrayList, so a new scheme returns an
	 * empty list rather than null unless setFdCompanys is passed null.
	 */
	public List<FsscBaseCompany> getFdCompanys() {
		return fdCompanys;
	}

	public void setFdCompanys(List<FsscBaseCompany> fdCompanys) {
		this.fdCompanys = fdCompanys;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 预算方案由预算模块的页面维护，本模型没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}

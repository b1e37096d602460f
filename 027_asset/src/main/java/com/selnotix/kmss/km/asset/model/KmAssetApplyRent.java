/*
 * Models a fixed-asset rental application on KmAssetApplyBase. It holds the renting branch and
 * department as organization elements, the lessee branch and department as plain strings, start
 * and end dates, a day count and a list of KmAssetApplyRentList lines. fdDays is stored as set and
 * is never computed from the two dates here. getToFormPropertyMap builds one static map on its
 * first call, adding to the parent's entries the id and name of both organization links, date
 * converters for both dates and a list converter for the detail lines.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyRentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 固定资产出租申请单
 */
public class KmAssetApplyRent extends KmAssetApplyBase
		implements InterceptFieldEnabled {

	// 出租分公司
	protected SysOrgElement fdRentBranch;

	// 出租部门
	protected SysOrgElement fdRentDept;

	// 承租分公司
	protected String fdForeignBranch;

	// 承租部门
	protected String fdForeignDept;

	// 出租开始日期
	protected Date fdStartDate;

	// 出租结束日期
	protected Date fdEndDate;

	// 出租天数
	protected Integer fdDays;

	// 固定资产出租/归还申请单-明细表
	protected List<KmAssetApplyRentList> fdApplyRentList;

	public SysOrgElement getFdRentBranch() {
		return fdRentBranch;
	}

	public void setFdRentBranch(SysOrgElement fdRentBranch) {
		this.fdRentBranch = fdRentBranch;
	}

	public SysOrgElement getFdRentDept() {
		return fdRentDept;
	}

	public void setFdRentDept(SysOrgElement fdRentDept) {
		this.fdRentDept = fdRentDept;
	}

	/**
	 * The lessee side is free text, so it gets no id/name entries in the form map.
	 */
	public String getFdForeignBranch() {
		return fdForeignBranch;
	}

	public void setFdForeignBranch(String fdForeignBranch) {
		this.fdForeignBranch = fdForeignBranch;
	}

	public String getFdForeignDept() {
		return fdForeignDept;
	}

	public void setFdForeignDept(String fdForeignDept) {
		this.fdForeignDept = fdForeignDept;
	}

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	public Integer getFdDays() {
		return fdDays;
	}

	public void setFdDays(Integer fdDays) {
		this.fdDays = fdDays;
	}

	public List<KmAssetApplyRentList> getFdApplyRentList() {
		return fdApplyRentList;
	}

	public void setFdApplyRentList(
			List<KmAssetApplyRentList> fdApplyRentList) {
		this.fdApplyRentList = fdApplyRentList;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyRentForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Because the map is static, the parent's entries are copied only once, and later changes
		// to the parent's map are not picked up.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdRentBranch.fdId", "fdRentBranchId");
			toFormPropertyMap.put("fdRentBranch.fdName", "fdRentBranchName");
			toFormPropertyMap.put("fdRentDept.fdId", "fdRentDeptId");
			toFormPropertyMap.put("fdRentDept.fdName", "fdRentDeptName");
			toFormPropertyMap.put("fdStartDate",
					new ModelConvertor_Common("fdStartDate")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdEndDate",
					new ModelConvertor_Common(
							"fdEndDate").setDateTimeType("date"));
			// The rental detail models in fdApplyRentList are converted into the form list
			// fdApplyRentListForms.
			toFormPropertyMap.put("fdApplyRentList",
					new ModelConvertor_ModelListToFormList("fdApplyRentListForms"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Shared by every instance and built lazily.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

}

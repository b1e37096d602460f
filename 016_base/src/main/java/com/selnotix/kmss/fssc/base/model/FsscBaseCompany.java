/*
 * Persistent model of a company. It holds scalar descriptors and two currency links, plus links to
 * a company group and to its creator and alteror with their times. It also holds three lists of
 * organisation elements and persons. getToFormPropertyMap builds one class-wide mapping on first
 * call. That mapping flattens each linked object into name and id form fields and each list into
 * id and name strings, and gives the two timestamps a datetime converter. List fields start empty
 * and are replaced wholesale by their setters.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseCompanyForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsscBaseCompany extends BaseModel {
	
	/**
	 * Shared by all instances; it is built once, lazily, in getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	public Class<FsscBaseCompanyForm> getFormClass() {
		return FsscBaseCompanyForm.class;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Filled only on the first call: the parent's entries are copied first and the entries
		// below added after them. A put whose key is already among the parent's entries replaces
		// that entry.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both timestamps use a converter set to the datetime type instead of a plain property
			// name.
			toFormPropertyMap.put("docCreateTime", 
					new ModelConvertor_Common("docCreateTime")
					.setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime")
					.setDateTimeType("datetime"));
			// 费控币种-预算
			toFormPropertyMap.put("fdBudgetCurrency.fdName", "fdBudgetCurrencyName");
			// Each linked object is flattened to two form fields, one per path. For example,
			// fdBudgetCurrency.fdName maps to fdBudgetCurrencyName and fdBudgetCurrency.fdId maps
			// to fdBudgetCurrencyId.
			toFormPropertyMap.put("fdBudgetCurrency.fdId", "fdBudgetCurrencyId");
			// 费控币别-核算
			toFormPropertyMap.put("fdAccountCurrency.fdName", "fdAccountCurrencyName");
			toFormPropertyMap.put("fdAccountCurrency.fdId", "fdAccountCurrencyId");
			// 创建人
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// 修改人
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			// 公司组
			toFormPropertyMap.put("fdGroup.fdName", "fdGroupName");
			// The three list properties after this pair use ModelConvertor_ModelListToString. It
			// takes a colon-joined pair of form fields and the matching pair of element properties
			// fdId and fdName. For example, fdEkpOrg fills fdEkpOrgIds and fdEkpOrgNames.
			toFormPropertyMap.put("fdGroup.fdId", "fdGroupId");
			// 费控使用ekp组织
			toFormPropertyMap.put("fdEkpOrg", 
					new ModelConvertor_ModelListToString("fdEkpOrgIds:fdEkpOrgNames","fdId:fdName"));
			// 费控使用公司财务人员
			toFormPropertyMap.put("fdFinancialStaff", 
					new ModelConvertor_ModelListToString("fdFinancialStaffIds:fdFinancialStaffNames","fdId:fdName"));
			// 费控使用公司财务负责人
			toFormPropertyMap.put("fdFinancialManager", 
					new ModelConvertor_ModelListToString("fdFinancialManagerIds:fdFinancialManagerNames","fdId:fdName"));
		}
		// Returns the shared map, so a change made to it by a caller is seen by every instance.
		return toFormPropertyMap;
	}
	
	@Override
	public void recalculateFields() {
		// Adds nothing to the parent's recalculation.
		super.recalculateFields();
	}
	
	// 公司名称
	private String fdName;
	
	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 公司编码
	private String fdCode;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	// 是否启用
	private Boolean fdIsAvailable;

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	// 接入系统
	private String fdJoinSystem;

	public String getFdJoinSystem() {
		return fdJoinSystem;
	}

	public void setFdJoinSystem(String fdJoinSystem) {
		this.fdJoinSystem = fdJoinSystem;
	}

	// 接口参数
	private String fdSystemParam;

	public String getFdSystemParam() {
		return fdSystemParam;
	}

	public void setFdSystemParam(String fdSystemParam) {
		this.fdSystemParam = fdSystemParam;
	}

	// 创建时间
	private Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 修改时间
	private Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	// 公司预算币别
	private FsscBaseCurrency fdBudgetCurrency;

	public FsscBaseCurrency getFdBudgetCurrency() {
		return fdBudgetCurrency;
	}

	public void setFdBudgetCurrency(FsscBaseCurrency fdBudgetCurrency) {
		this.fdBudgetCurrency = fdBudgetCurrency;
	}

	// 公司核算币别
	private FsscBaseCurrency fdAccountCurrency;

	public FsscBaseCurrency getFdAccountCurrency() {
		return fdAccountCurrency;
	}

	public void setFdAccountCurrency(FsscBaseCurrency fdAccountCurrency) {
		this.fdAccountCurrency = fdAccountCurrency;
	}

	// 记录创建者
	private SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	// 记录修改者
	private SysOrgPerson docAlteror;

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	// 公司组
	private FsscBaseCompanyGroup fdGroup;

	public FsscBaseCompanyGroup getFdGroup() {
		return fdGroup;
	}

	public void setFdGroup(FsscBaseCompanyGroup fdGroup) {
		this.fdGroup = fdGroup;
	}

	// 费控使用ekp组织
	private List<SysOrgElement> fdEkpOrg = new ArrayList<SysOrgElement>();

	/**
	 * Returns the stored list itself, which is empty until it is filled or replaced. setFdEkpOrg
	 * stores its argument as given, so passing null there makes this getter return null. The two
	 * person lists below work the same way.
	 */
	public List<SysOrgElement> getFdEkpOrg() {
		return fdEkpOrg;
	}

	public void setFdEkpOrg(List<SysOrgElement> fdEkpOrg) {
		this.fdEkpOrg = fdEkpOrg;
	}
	
	// 费控使用公司财务人员
	private List<SysOrgPerson> fdFinancialStaff = new ArrayList<SysOrgPerson>();

	/**
	 * Same contract as getFdEkpOrg: a live list that starts empty and whose reference the setter
	 * swaps.
	 */
	public List<SysOrgPerson> getFdFinancialStaff() {
		return fdFinancialStaff;
	}

	public void setFdFinancialStaff(List<SysOrgPerson> fdFinancialStaff) {
		this.fdFinancialStaff = fdFinancialStaff;
	}

	// 费控使用公司财务负责人
	private List<SysOrgPerson> fdFinancialManager = new ArrayList<SysOrgPerson>();

	/**
	 * Same contract as the other two lists: it starts empty and is replaced, not copied, by
	 * setFdFinancialManager.
	 */
	public List<SysOrgPerson> getFdFinancialManager() {
		return fdFinancialManager;
	}

	public void setFdFinancialManager(List<SysOrgPerson> fdFinancialManager) {
		this.fdFinancialManager = fdFinancialManager;
	}

	/** 税号 */
	private String fdDutyParagraph;

	public String getFdDutyParagraph() {
		return fdDutyParagraph;
	}

	public void setFdDutyParagraph(String fdDutyParagraph) {
		this.fdDutyParagraph = fdDutyParagraph;
	}

	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
}

/*
 * Model of a loan control rule. It records who created it and who last changed it, holds one loan
 * category plus a list of loan categories, a list of organisation elements, and a validity string.
 * Its only logic is getToFormPropertyMap, which builds a model-to-form mapping on the first call
 * and reuses it for every instance. Referenced people and the single category become id and name
 * fields. Each list becomes a pair of joined id and name strings.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanControlForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscLoanControl
 */
public class FsscLoanControl extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docAlterTime;

	private SysOrgPerson docAlteror;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private FsscLoanCategory fdLoanCategory;

	/**
	 * Both lists start empty, so callers can add to them without a null check. The setters replace
	 * the list reference itself.
	 */
	private List<FsscLoanCategory> fdLoanCategorys = new ArrayList<FsscLoanCategory>();

	private List<SysOrgElement> fdOrgs = new ArrayList<SysOrgElement>();

	private String fdValidity;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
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

	public FsscLoanCategory getFdLoanCategory() {
		return fdLoanCategory;
	}

	public void setFdLoanCategory(FsscLoanCategory fdLoanCategory) {
		this.fdLoanCategory = fdLoanCategory;
	}

	public List<FsscLoanCategory> getFdLoanCategorys() {
		return fdLoanCategorys;
	}

	public void setFdLoanCategorys(List<FsscLoanCategory> fdLoanCategorys) {
		this.fdLoanCategorys = fdLoanCategorys;
	}

	public List<SysOrgElement> getFdOrgs() {
		return fdOrgs;
	}

	public void setFdOrgs(List<SysOrgElement> fdOrgs) {
		this.fdOrgs = fdOrgs;
	}

	public String getFdValidity() {
		return fdValidity;
	}

	public void setFdValidity(String fdValidity) {
		this.fdValidity = fdValidity;
	}

	@Override
	public Class<FsscLoanControlForm> getFormClass() {
		return FsscLoanControlForm.class;
	}

	/**
	 * Static, so it is filled on the first call and shared by every FsscLoanControl after that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base class entries are copied first. The puts below add to them, and a put with
			// an existing key replaces the inherited entry.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdLoanCategory.fdId", "fdLoanCategoryId");
			toFormPropertyMap.put("fdLoanCategory.fdName", "fdLoanCategoryName");
			// The colon-separated arguments pair up by position: each element's fdId goes into
			// fdLoanCategorysIds and its fdName into fdLoanCategorysNames. The fdOrgs line below
			// does the same for fdOrgsIds and fdOrgsNames.
			toFormPropertyMap.put("fdLoanCategorys", new ModelConvertor_ModelListToString("fdLoanCategorysIds:fdLoanCategorysNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOrgs", new ModelConvertor_ModelListToString("fdOrgsIds:fdOrgsNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}

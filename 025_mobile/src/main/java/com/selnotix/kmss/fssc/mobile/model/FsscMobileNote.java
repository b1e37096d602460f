/*
 * Holds one quick expense note. Company, expense item, cost center and project are each kept as an
 * id and name string, and most also have a code. It also stores the amount, start and end places,
 * an end area id, an expense detail id, a subject, the happen date, the creation time and the
 * creating person. It extends BaseModel and names FsscMobileNoteForm as its form through
 * getFormClass. On its first call, getToFormPropertyMap builds one static map: it starts from the
 * base mapping, adds date formatting for the two dates, and flattens the creator into
 * docCreatorName and docCreatorId for the form.
 */
package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.mobile.forms.FsscMobileNoteForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 快速费用字段
 */
public class FsscMobileNote extends BaseModel {

	/**
	 * Static, so one map is shared by every instance; it stays null until getToFormPropertyMap
	 * first runs and is reused after that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private Date docCreateTime;

	private String fdCompanyId;

	private String fdCompanyName;

	private String fdExpenseItemId;

	private String fdExpenseItemName;

	private String fdExpenseItemCode;

	/**
	 * Boxed Double, so an amount that was never set is null rather than 0.0.
	 */
	private Double fdMoney;

	private String fdCostCenterId;

	private String fdCostCenterName;

	private String fdCostCenterCode;

	private String fdProjectId;

	private String fdProjectName;

	private String fdProjectCode;

	private String fdStartPlace;

	private String fdEndPlace;

	private String fdEndAreaId;

	private String fdExpenseDetailId;

	private String fdSubject;

	/**
	 * Converted for the form as a date without a time part, unlike docCreateTime.
	 */
	private Date fdHappenDate;

	/**
	 * Only its fdName and fdId reach the form, through the mappings added in getToFormPropertyMap.
	 */
	private SysOrgPerson docCreator;

	/**
	 * Names the form type this model pairs with when converting between model and form.
	 */
	public Class<FsscMobileNoteForm> getFormClass() {
		return FsscMobileNoteForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call; later calls return the cached map, so the base-class
		// entries are captured as they were at that moment.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the base entries first, so the puts below add to them and replace any entry
			// with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The datetime type keeps both date and time when docCreateTime is turned into form
			// text.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("fdHappenDate",
					new ModelConvertor_Common("fdHappenDate")
							.setDateTimeType("date"));
			// Maps the nested path docCreator.fdName to the flat form property docCreatorName; the
			// next line does the same for the id.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Adds nothing of its own, so the only fields recalculated are those the base class
		// handles.
		super.recalculateFields();
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdExpenseItemId() {
		return fdExpenseItemId;
	}

	public void setFdExpenseItemId(String fdExpenseItemId) {
		this.fdExpenseItemId = fdExpenseItemId;
	}

	public String getFdExpenseItemName() {
		return fdExpenseItemName;
	}

	public void setFdExpenseItemName(String fdExpenseItemName) {
		this.fdExpenseItemName = fdExpenseItemName;
	}

	public String getFdExpenseItemCode() {
		return fdExpenseItemCode;
	}

	public void setFdExpenseItemCode(String fdExpenseItemCode) {
		this.fdExpenseItemCode = fdExpenseItemCode;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdCostCenterId() {
		return fdCostCenterId;
	}

	public void setFdCostCenterId(String fdCostCenterId) {
		this.fdCostCenterId = fdCostCenterId;
	}

	public String getFdCostCenterName() {
		return fdCostCenterName;
	}

	public void setFdCostCenterName(String fdCostCenterName) {
		this.fdCostCenterName = fdCostCenterName;
	}

	public String getFdCostCenterCode() {
		return fdCostCenterCode;
	}

	public void setFdCostCenterCode(String fdCostCenterCode) {
		this.fdCostCenterCode = fdCostCenterCode;
	}

	public String getFdProjectId() {
		return fdProjectId;
	}

	public void setFdProjectId(String fdProjectId) {
		this.fdProjectId = fdProjectId;
	}

	public String getFdProjectName() {
		return fdProjectName;
	}

	public void setFdProjectName(String fdProjectName) {
		this.fdProjectName = fdProjectName;
	}

	public String getFdProjectCode() {
		return fdProjectCode;
	}

	public void setFdProjectCode(String fdProjectCode) {
		this.fdProjectCode = fdProjectCode;
	}

	public String getFdStartPlace() {
		return fdStartPlace;
	}

	public void setFdStartPlace(String fdStartPlace) {
		this.fdStartPlace = fdStartPlace;
	}

	public String getFdEndPlace() {
		return fdEndPlace;
	}

	public void setFdEndPlace(String fdEndPlace) {
		this.fdEndPlace = fdEndPlace;
	}

	public String getFdEndAreaId() {
		return fdEndAreaId;
	}

	public void setFdEndAreaId(String fdEndAreaId) {
		this.fdEndAreaId = fdEndAreaId;
	}

	public String getFdExpenseDetailId() {
		return fdExpenseDetailId;
	}

	public void setFdExpenseDetailId(String fdExpenseDetailId) {
		this.fdExpenseDetailId = fdExpenseDetailId;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public Date getFdHappenDate() {
		return fdHappenDate;
	}

	public void setFdHappenDate(Date fdHappenDate) {
		this.fdHappenDate = fdHappenDate;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

}

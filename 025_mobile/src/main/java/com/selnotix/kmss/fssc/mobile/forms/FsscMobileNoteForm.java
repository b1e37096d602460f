/*
 * Form bean for memo records that holds every FsscMobileNote value as a string, so request
 * parameters bind without parsing and conversion to the model happens later. Company, expense
 * item, cost center and project each arrive as an id with a name, and the last three also with a
 * code; the creator comes as an id and a name. reset clears all twenty-one instance fields before
 * each bind. getToModelPropertyMap supplies the conversion rules shared by all instances, adding a
 * date converter for the happen date and keeping the creation time out of conversion.
 */
package com.selnotix.kmss.fssc.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileNote;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 备忘录 Form
 * 
 * @see com.selnotix.kmss.fssc.mobile.model.FsscMobileNote
 */
public class FsscMobileNoteForm extends ExtendForm {

	/**
	 * Static and shared by every instance; it stays null until the first getToModelPropertyMap
	 * call builds it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 创建时间
	 */
	private String docCreateTime;

	/**
	 * 公司
	 */
	private String fdCompanyId;
	/**
	 * Name that travels with fdCompanyId; reset clears it together with the id.
	 */
	private String fdCompanyName;

	/**
	 * 科目
	 */
	private String fdExpenseItemId;
	/**
	 * Expense item, cost center and project each carry an id, a name and a code that reset clears
	 * together.
	 */
	private String fdExpenseItemName;
	private String fdExpenseItemCode;

	/**
	 * 报销金额
	 */
	private String fdMoney;

	/**
	 * 成本中心
	 */
	private String fdCostCenterId;
	private String fdCostCenterName;
	private String fdCostCenterCode;

	/**
	 * 项目
	 */
	private String fdProjectId;
	private String fdProjectName;
	private String fdProjectCode;

	/**
	 * 始发地
	 */
	private String fdStartPlace;

	/**
	 * 目的地
	 */
	private String fdEndPlace;

	/**
	 * 目的地所属地区
	 */
	private String fdEndAreaId;

	/**
	 * 费用明细
	 */
	private String fdExpenseDetailId;

	/**
	 * 标题
	 */
	private String fdSubject;

	/**
	 * 发生日期
	 */
	private String fdHappenDate;

	/**
	 * 创建人
	 */
	private String docCreatorId;
	/**
	 * Creator name kept beside docCreatorId; neither has its own converter in the map below.
	 */
	private String docCreatorName;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is nulled before the superclass reset, so a reused form cannot carry values
		// from an earlier request into fields the new request omits.
		this.docCreateTime = null;
		this.fdCompanyId = null;
		this.fdCompanyName = null;
		this.fdExpenseItemId = null;
		this.fdExpenseItemName = null;
		this.fdExpenseItemCode = null;
		this.fdMoney = null;
		this.fdCostCenterId = null;
		this.fdCostCenterName = null;
		this.fdCostCenterCode = null;
		this.fdProjectId = null;
		this.fdProjectName = null;
		this.fdProjectCode = null;
		this.fdStartPlace = null;
		this.fdEndPlace = null;
		this.fdEndAreaId = null;
		this.fdExpenseDetailId = null;
		this.fdSubject = null;
		this.fdHappenDate = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class the base form converts these strings into.
	 */
	public Class<FsscMobileNote> getModelClass() {
		return FsscMobileNote.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once; the superclass entries are copied first, so the entries put below replace
		// any with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is kept out of conversion, so the creation time comes from the model,
			// which the memo DAO fills with the current time on add when it is null.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The happen date gets a converter of date type "date", so it is treated as a calendar
			// date rather than as a date with a time of day.
			toModelPropertyMap.put("fdHappenDate",
					new FormConvertor_Common("fdHappenDate")
							.setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdCompanyId() {
		return this.fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return this.fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdExpenseItemId() {
		return this.fdExpenseItemId;
	}

	public void setFdExpenseItemId(String fdExpenseItemId) {
		this.fdExpenseItemId = fdExpenseItemId;
	}

	public String getFdExpenseItemName() {
		return this.fdExpenseItemName;
	}

	public void setFdExpenseItemName(String fdExpenseItemName) {
		this.fdExpenseItemName = fdExpenseItemName;
	}

	public String getFdExpenseItemCode() {
		return this.fdExpenseItemCode;
	}

	public void setFdExpenseItemCode(String fdExpenseItemCode) {
		this.fdExpenseItemCode = fdExpenseItemCode;
	}

	/**
	 * The amount is held as submitted text; turning it into a number is left to conversion into
	 * the model.
	 */
	public String getFdMoney() {
		return this.fdMoney;
	}

	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdCostCenterId() {
		return this.fdCostCenterId;
	}

	public void setFdCostCenterId(String fdCostCenterId) {
		this.fdCostCenterId = fdCostCenterId;
	}

	public String getFdCostCenterName() {
		return this.fdCostCenterName;
	}

	public void setFdCostCenterName(String fdCostCenterName) {
		this.fdCostCenterName = fdCostCenterName;
	}

	public String getFdCostCenterCode() {
		return this.fdCostCenterCode;
	}

	public void setFdCostCenterCode(String fdCostCenterCode) {
		this.fdCostCenterCode = fdCostCenterCode;
	}

	public String getFdProjectId() {
		return this.fdProjectId;
	}

	public void setFdProjectId(String fdProjectId) {
		this.fdProjectId = fdProjectId;
	}

	public String getFdProjectName() {
		return this.fdProjectName;
	}

	public void setFdProjectName(String fdProjectName) {
		this.fdProjectName = fdProjectName;
	}

	public String getFdProjectCode() {
		return this.fdProjectCode;
	}

	public void setFdProjectCode(String fdProjectCode) {
		this.fdProjectCode = fdProjectCode;
	}

	public String getFdStartPlace() {
		return this.fdStartPlace;
	}

	public void setFdStartPlace(String fdStartPlace) {
		this.fdStartPlace = fdStartPlace;
	}

	public String getFdEndPlace() {
		return this.fdEndPlace;
	}

	public void setFdEndPlace(String fdEndPlace) {
		this.fdEndPlace = fdEndPlace;
	}

	/**
	 * The destination area has only an id here, with no matching name or code, unlike company or
	 * project.
	 */
	public String getFdEndAreaId() {
		return this.fdEndAreaId;
	}

	public void setFdEndAreaId(String fdEndAreaId) {
		this.fdEndAreaId = fdEndAreaId;
	}

	/**
	 * The expense detail is likewise held only by its id.
	 */
	public String getFdExpenseDetailId() {
		return this.fdExpenseDetailId;
	}

	public void setFdExpenseDetailId(String fdExpenseDetailId) {
		this.fdExpenseDetailId = fdExpenseDetailId;
	}

	public String getFdSubject() {
		return this.fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * This string is what the date converter in getToModelPropertyMap turns into the model's
	 * happen date.
	 */
	public String getFdHappenDate() {
		return this.fdHappenDate;
	}

	public void setFdHappenDate(String fdHappenDate) {
		this.fdHappenDate = fdHappenDate;
	}

	/**
	 * The creator id travels in the form, yet on add the memo DAO sets the creator to the current
	 * user whenever the model's creator is null.
	 */
	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return this.docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
}

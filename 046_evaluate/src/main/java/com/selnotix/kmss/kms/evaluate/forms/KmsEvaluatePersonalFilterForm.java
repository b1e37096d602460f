/*
 * Holds the string-valued request parameters for a personal statistics filter (count period, month
 * and year bounds, time unit, department and creator selection, and read, evaluation, add, update
 * and delete counts), plus a nested list of per-person count forms, and converts them into a
 * KmsEvaluatePersonalFilter model. reset empties every field and installs a fresh row list before
 * the parent reset runs, so a reused form carries nothing from an earlier request.
 * getToModelPropertyMap builds one static map, shared by all instances, that adds ID-to-object and
 * form-list-to-model-list converters on top of the parent's entries.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluatePersonalFilterForm extends ExtendForm {
	/**
	 * All date and count values are kept as raw strings, exactly as bound from the request; each
	 * starts as null and reset puts it back to null.
	 */
	protected String fdCountStartTime = null;

	public String getFdCountStartTime() {
		return fdCountStartTime;
	}

	public void setFdCountStartTime(String fdCountStartTime) {
		this.fdCountStartTime = fdCountStartTime;
	}

	protected String fdCountEndTime = null;

	public String getFdCountEndTime() {
		return fdCountEndTime;
	}

	public void setFdCountEndTime(String fdCountEndTime) {
		this.fdCountEndTime = fdCountEndTime;
	}

	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	protected String fdAlterTime = null;

	public String getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(String fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	// 新增知识条数
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	// 更新知识条数
	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	// 删除知识条数
	protected String docDeleteCount = null;

	public String getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(String docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	protected String fdTimeUnit = null;

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	protected String monthStartTime = null;

	public String getMonthStartTime() {
		return monthStartTime;
	}

	public void setMonthStartTime(String monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	protected String monthEndTime = null;

	public String getMonthEndTime() {
		return monthEndTime;
	}

	public void setMonthEndTime(String monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	protected String yearStartTime = null;

	public String getYearStartTime() {
		return yearStartTime;
	}

	public void setYearStartTime(String yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	protected String yearEndTime = null;

	public String getYearEndTime() {
		return yearEndTime;
	}

	public void setYearEndTime(String yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	/**
	 * Holds the display names that pair with fdDeptIds; unlike the IDs it has no entry in
	 * getToModelPropertyMap, so it is not turned into model objects here.
	 */
	protected String fdDeptNames = null;

	public String getFdDeptNames() {
		return fdDeptNames;
	}

	public void setFdDeptNames(String fdDeptNames) {
		this.fdDeptNames = fdDeptNames;
	}

	/**
	 * Converted by getToModelPropertyMap into the model property allDepts, a list of SysOrgElement
	 * looked up from these IDs.
	 */
	protected String fdDeptIds = null;

	public String getFdDeptIds() {
		return fdDeptIds;
	}

	public void setFdDeptIds(String fdDeptIds) {
		this.fdDeptIds = fdDeptIds;
	}
	
	

    /**
     * Mapped to the model's fdCreator as a single SysOrgElement; fdCreatorName, below, has no
     * converter entry.
     */
    protected String fdCreatorId = null;

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }
    
    protected String fdCreatorName = null;

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

	/**
	 * Clears every instance field, including the time unit and the month and year bounds. It
	 * replaces fdPersonalCountList with a new empty AutoArrayList of KmsEvaluatePersonalCountForm
	 * rather than clearing the old one, so a list handed out earlier keeps its rows while the form
	 * starts empty. super.reset runs last, after this class's fields are cleared.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdCountStartTime = null;
		this.fdCountEndTime = null;
		this.fdDeptIds = null;
		
		this.docReadCount = null;
		this.docIntroduceCount = null;
		this.docEvaluationCount = null;
		this.fdCreateTime = null;
		this.fdAlterTime = null;
		this.docSubject = null;
		
		this.docAddCount = null;
		this.docUpdateCount = null;
		this.docDeleteCount = null;

		// 清空其他自定义参数
		this.fdTimeUnit = null;
		this.monthStartTime = null;
		this.monthEndTime = null;
		this.yearStartTime = null;
		this.yearEndTime = null;
		this.fdDeptNames = null;
		this.fdCreatorId = null;
		this.fdCreatorName = null;
		this.fdPersonalCountList = new AutoArrayList(
				KmsEvaluatePersonalCountForm.class);

		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluatePersonalFilter.class;
	}

	/**
	 * Initialised the same way as in reset, so the list is non-null even before reset is first
	 * called; setFdPersonalCountList can replace it with any list, including null.
	 */
	protected List<KmsEvaluatePersonalCountForm> fdPersonalCountList = new AutoArrayList(
			KmsEvaluatePersonalCountForm.class);

	public List<KmsEvaluatePersonalCountForm> getFdPersonalCountList() {
		return fdPersonalCountList;
	}

	public void setFdPersonalCountList(
			List<KmsEvaluatePersonalCountForm> fdPersonalCountList) {
		this.fdPersonalCountList = fdPersonalCountList;
	}

	// form属性转换为模型属性
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built lazily on the first call and kept in a static field, so every instance of this form
	 * shares one map. The parent's entries are copied first, then three converters are added:
	 * fdCreatorId to fdCreator, fdDeptIds to allDepts, and fdPersonalCountList to the model's
	 * fdPersonalCountList, with fdPersonalFilter passed as the second argument to the list
	 * converter.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// 创建人
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
			
			// 部门Id转换成对象
			toModelPropertyMap.put("fdDeptIds",
					new FormConvertor_IDsToModelList("allDepts",
							SysOrgElement.class));

			toModelPropertyMap.put("fdPersonalCountList",
					new FormConvertor_FormListToModelList(
							"fdPersonalCountList", "fdPersonalFilter"));

		}

		return toModelPropertyMap;
	}

}

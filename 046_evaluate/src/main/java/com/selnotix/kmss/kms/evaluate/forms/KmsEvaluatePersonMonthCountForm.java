/*
 * Carries one monthly statistics record as text: a date, a creation time, six counts, and the
 * creator's id and name. reset nulls all ten fields before the parent reset runs. getModelClass
 * pairs the form with KmsEvaluatePersonMonthCount. getToModelPropertyMap extends the parent's map
 * with a single convertor, for the creator id.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonMonthCount;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 月度评分统计对象 Form
 */
public class KmsEvaluatePersonMonthCountForm extends ExtendForm {

	/**
	 * fdCreateTime 创建时间
	 */
	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * docDate 时间
	 */
	protected String docDate = null;

	public String getDocDate() {
		return docDate;
	}

	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	/**
	 * docReadCount 浏览总计
	 */
	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * docEvaluationCount 评分总计
	 */
	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * docIntroduceCount 推荐总计
	 */
	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * docAddCount 新增总计
	 */
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * docUpdateCount 编辑总计
	 */
	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * docDeleteCount 删除总计
	 */
	protected String docDeleteCount = null;

	public String getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(String docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	/**
	 * fdCreator 创建人
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	/**
	 * fdCreator 创建人
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clearing every field means a reused instance keeps nothing from a previous request that
		// the next one omits; the parent reset runs last.
		fdCreateTime = null;
		docDate = null;
		docReadCount = null;
		docEvaluationCount = null;
		docIntroduceCount = null;
		docAddCount = null;
		docUpdateCount = null;
		docDeleteCount = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmsEvaluatePersonMonthCount as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return KmsEvaluatePersonMonthCount.class;
	}


	/**
	 * Static: one map is shared by all instances and is built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only while it is still null, and the same object is returned from then
		// on.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in before this class adds its own.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Only the creator id gets a convertor, built with the name fdCreator and
			// SysOrgElement; fdCreatorName, docDate and the counts pass without an entry here.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator",
					SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}

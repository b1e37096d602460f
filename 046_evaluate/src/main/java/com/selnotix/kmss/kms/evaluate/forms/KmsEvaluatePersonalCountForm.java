/*
 * Carries one person's statistics as text: six counts, the creator's id and name, and the id of
 * the personal filter the record belongs to. reset clears the nine fields and then calls the
 * parent reset. getModelClass names KmsEvaluatePersonalCount. getToModelPropertyMap adds
 * convertors for the creator id and the filter id to the parent's entries and builds that map once
 * per class.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人统计 Form
 */
public class KmsEvaluatePersonalCountForm extends ExtendForm {

	/**
	 * docReadCount 浏览量
	 */
	protected String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * docIntroduceCount 被推荐数
	 */
	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * docEvaluationCount 被评分数
	 */
	protected String docEvaluationCount = null;

	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}

	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * docAddCount 新增数
	 */
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * docUpdateCount 编辑数
	 */
	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * docDeleteCount 删除数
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

	/**
	 * fdPersonalFilter 个人统计过滤
	 */
	protected String fdPersonalFilterId = null;

	public String getFdPersonalFilterId() {
		return fdPersonalFilterId;
	}

	public void setFdPersonalFilterId(String fdPersonalFilterId) {
		this.fdPersonalFilterId = fdPersonalFilterId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field is set back to null before the parent reset, so no value survives from an
		// earlier request that the next request leaves out.
		fdPersonalFilterId = null;
		docReadCount = null;
		docIntroduceCount = null;
		docEvaluationCount = null;
		docAddCount = null;
		docUpdateCount = null;
		docDeleteCount = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmsEvaluatePersonalCount as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return KmsEvaluatePersonalCount.class;
	}

	/**
	 * Static: every instance of this class shares one map, which is built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled only while it is still null; later calls reuse it unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries go in first, and the two entries below are added to them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The creator id is converted under the name fdCreator with SysOrgElement;
			// fdCreatorName gets no entry.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator",
					SysOrgElement.class));
			// The filter id is converted under the name fdPersonalFilter with
			// KmsEvaluatePersonalFilter.
			toModelPropertyMap.put("fdPersonalFilterId", new FormConvertor_IDToModel("fdPersonalFilter",
					KmsEvaluatePersonalFilter.class));
		}
		return toModelPropertyMap;
	}
}

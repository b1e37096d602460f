/*
 * Carries one row of the per-category statistics as text: a module, a category id and name, and
 * six counts (reads, ratings, recommendations, additions, deletions and edits), plus the id of the
 * filter row it belongs to. reset clears every field before handing over to the parent reset.
 * getModelClass pairs the form with KmsEvaluateModuleCateCount. getToModelPropertyMap adds
 * convertors for the two id fields. KmsEvaluateModuleCateFilterForm holds a list of these rows and
 * passes the same name, fdModuleCateFilter, when it converts them.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateModuleCateCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateModuleCateFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 知识分类统计报表 Form
 */
public class KmsEvaluateModuleCateCountForm extends ExtendForm {

	/**
	 * Module value for this row, kept as plain text; it has no convertor entry in
	 * getToModelPropertyMap.
	 */
	protected String fdModule = null;

	public String getFdModule() {
		return fdModule;
	}

	public void setFdModule(String fdModule) {
		this.fdModule = fdModule;
	}

	/**
	 * Holds only the category id; getToModelPropertyMap routes it through a convertor built with
	 * the name docCategory and the class KmsLogContextCategory.
	 */
	protected String docCategoryId;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	/**
	 * Display name paired with docCategoryId; unlike the id, it gets no convertor entry of its
	 * own.
	 */
	protected String docCategoryName;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	/**
	 * docReadCount 浏览次数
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
	 * docAddCount 新增次数
	 */
	protected String docAddCount = null;

	public String getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(String docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * docDeleteCount 删除次数
	 */
	protected String docDeleteCount = null;

	public String getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(String docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	/**
	 * docUpdateCount 编辑次数
	 */
	protected String docUpdateCount = null;

	public String getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(String docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * fdModuleCateFilter 评分统计过滤
	 */
	protected String fdModuleCateFilterId = null;

	public String getFdModuleCateFilterId() {
		return fdModuleCateFilterId;
	}

	public void setFdModuleCateFilterId(String fdModuleCateFilterId) {
		this.fdModuleCateFilterId = fdModuleCateFilterId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null, so a reused instance keeps no value from an earlier
		// request that the next request leaves out; the parent reset runs only after this class's
		// fields are cleared.
		fdModule = null;
		docCategoryName = null;
		docCategoryId = null;
		docAddCount = null;
		docDeleteCount = null;
		docUpdateCount = null;
		docReadCount = null;
		docIntroduceCount = null;
		docEvaluationCount = null;
		fdModuleCateFilterId = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmsEvaluateModuleCateCount as the model class this form is paired with.
	 */
	@Override
	public Class getModelClass() {
		return KmsEvaluateModuleCateCount.class;
	}

	/**
	 * Static, so one map is built on the first call and then shared by every instance of this
	 * class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled only while it is still null; every later call returns the same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied in first, and the two entries put below are added on
			// top of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The name fdModuleCateFilter is the same one that KmsEvaluateModuleCateFilterForm
			// passes when it converts its fdModuleCateCountList.
			toModelPropertyMap.put("fdModuleCateFilterId", new FormConvertor_IDToModel("fdModuleCateFilter",
					KmsEvaluateModuleCateFilter.class));
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel("docCategory",
					KmsLogContextCategory.class));
		}
		return toModelPropertyMap;
	}
}

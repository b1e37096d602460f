/*
 * Carries string-valued read, evaluation, introduce, add, update and delete counts for one
 * personal ranking entry and links them to the KmsEvaluatePersonalRank model. reset nulls all six
 * before calling the parent reset, and the conversion map adds nothing beyond what the parent
 * supplies.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalRank;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluatePersonalRankForm extends ExtendForm {
	/**
	 * Counts are kept as strings, as bound from the request; nothing in this class parses them.
	 */
	protected String docReadCount = null;
	
	public String getDocReadCount() {
		return docReadCount;
	}
	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}
	
	protected String docEvaluationCount = null;
	public String getDocEvaluationCount() {
		return docEvaluationCount;
	}
	public void setDocEvaluationCount(String docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}
	
	protected String docIntroduceCount = null;

	public String getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(String docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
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
	/**
	 * Each count field is set back to null before super.reset, so values bound for one request do
	 * not survive into the next use of the same form instance.
	 */
	@Override
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		this.docReadCount = null;
		this.docEvaluationCount = null;
		this.docIntroduceCount=null;
		this.docAddCount=null;
		this.docUpdateCount=null;
		this.docDeleteCount = null;
		
		
		super.reset(mapping,request);
	}

	@Override
	public Class getModelClass() {
		return KmsEvaluatePersonalRank.class;
	}


	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Created once on the first call and stored statically; it only copies the parent's entries,
	 * so no field of this form has a converter of its own here.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

		}

		return toModelPropertyMap;
	}
	
}

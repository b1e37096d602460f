/*
 * Holds one comment on a wiki entry: who wrote it, when, its text, and the entry it belongs to,
 * kept both by the current document ID and by the first document ID. To convert into
 * KmsWikiEvaluationForm, it extends the inherited property map so that the evaluator's nested
 * fields become flat form fields.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiEvaluationForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 百科评论实体信息
 */
public class KmsWikiEvaluation extends BaseModel {
	// 评论时间
	protected Date fdEvaluationTime;
	// 评论内容
	protected String fdEvaluationContent;
	// 百科名称
	protected String docSubject;
	// 百科ID 新文档ID
	protected String fdModelId;
	// 旧文档ID
	protected String fdFirstModelId;
	// 百科类型
	protected String fdModelName;
	// 评论人
	protected SysOrgElement fdEvaluator;

	public Date getFdEvaluationTime() {
		return fdEvaluationTime;
	}

	public void setFdEvaluationTime(Date fdEvaluationTime) {
		this.fdEvaluationTime = fdEvaluationTime;
	}

	public String getFdEvaluationContent() {
		return fdEvaluationContent;
	}

	public void setFdEvaluationContent(String fdEvaluationContent) {
		this.fdEvaluationContent = fdEvaluationContent;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdFirstModelId() {
		return fdFirstModelId;
	}

	public void setFdFirstModelId(String fdFirstModelId) {
		this.fdFirstModelId = fdFirstModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public SysOrgElement getFdEvaluator() {
		return fdEvaluator;
	}

	public void setFdEvaluator(SysOrgElement fdEvaluator) {
		this.fdEvaluator = fdEvaluator;
	}

	@Override
	public Class getFormClass() {
		return KmsWikiEvaluationForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built on the first call and then kept in a static field shared by every instance. It copies
	 * the parent's entries and then adds two more. For example, the model path fdEvaluator.fdName
	 * is written to the form property fdEvaluatorName, and fdEvaluator.fdId is written to
	 * fdEvaluatorId.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdEvaluator.fdId", "fdEvaluatorId");
			toFormPropertyMap.put("fdEvaluator.fdName",
					"fdEvaluatorName");
		}
		return toFormPropertyMap;
	}
}

/*
 * Web form of a wiki evaluation, with the time, content, evaluator and the identifiers of the
 * evaluated document all held as text, and KmsWikiEvaluation as its model. For the conversion to a
 * model, it extends the inherited rules with one that turns the evaluator id into an fdEvaluator
 * organisation element. The evaluator name and the document fields get no added rule.
 */
package com.selnotix.kmss.kms.wiki.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiEvaluation;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 百科评论表单
 */
@SuppressWarnings("serial")
public class KmsWikiEvaluationForm extends ExtendForm {

	/**
	 * 评论时间
	 */
	protected String fdEvaluationTime = null;

	public String getFdEvaluationTime() {
		return fdEvaluationTime;
	}

	public void setFdEvaluationTime(String fdEvaluationTime) {
		this.fdEvaluationTime = fdEvaluationTime;
	}

	/**
	 * 评论内容
	 */
	protected String fdEvaluationContent = null;

	public String getFdEvaluationContent() {
		return fdEvaluationContent;
	}

	public void setFdEvaluationContent(String fdEvaluationContent) {
		this.fdEvaluationContent = fdEvaluationContent;
	}

	/**
	 * 百科名称
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 百科ID
	 */
	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 旧文档ID
	 */
	protected String fdFirstModelId = null;

	/**
	 * Kept next to fdModelId. Neither id gets a conversion rule in this class.
	 */
	public String getFdFirstModelId() {
		return fdFirstModelId;
	}

	public void setFdFirstModelId(String fdFirstModelId) {
		this.fdFirstModelId = fdFirstModelId;
	}

	/**
	 * 百科类型
	 */
	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 评论人ID
	 */
	protected String fdEvaluatorId = null;

	public String getFdEvaluatorId() {
		return fdEvaluatorId;
	}

	public void setFdEvaluatorId(String fdEvaluatorId) {
		this.fdEvaluatorId = fdEvaluatorId;
	}

	/**
	 * 评论人名称
	 */
	protected String fdEvaluatorName = null;

	public String getFdEvaluatorName() {
		return fdEvaluatorName;
	}

	public void setFdEvaluatorName(String fdEvaluatorName) {
		this.fdEvaluatorName = fdEvaluatorName;
	}

	/**
	 * Clears all eight fields, then lets the parent reset handle the inherited state.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdEvaluationTime = null;
		fdEvaluationContent = null;
		docSubject = null;
		fdModelId = null;
		fdFirstModelId = null;
		fdModelName = null;
		fdEvaluatorId = null;
		fdEvaluatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsWikiEvaluation.class;
	}

	/**
	 * One conversion map is shared by all instances. It is built on the first call to
	 * getToModelPropertyMap and kept afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Starts from the parent's rules through putAll and adds the evaluator rule. Once the
		// field is set, later calls skip the build and return the stored map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdEvaluatorId", new FormConvertor_IDToModel(
					"fdEvaluator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}

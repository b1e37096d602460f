/*
 * Logs the context of a question or an answer. It adds the document model name and the question's
 * id to the shared context fields. The owner is the record's creator, the target is the main
 * document id, and the type is the ask constant. Its form mapping is the parent's map plus the
 * category's id and name, built once for the class.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.log.forms.KmsLogAskContextForm;
import com.selnotix.kmss.kms.log.util.KmsLogTypeConstant;

/**
 * 问答场景: the context of a question or of an answer to it (fdAskId: the question).
 */
public class KmsLogAskContext extends KmsLogContext {

	private static final long serialVersionUID = 1L;

	/**
	 * 文档模型名
	 */
	protected String docModelName;

	public String getDocModelName() {
		return docModelName;
	}

	public void setDocModelName(String docModelName) {
		this.docModelName = docModelName;
	}

	/**
	 * 所属问题ID
	 */
	protected String fdAskId;

	public String getFdAskId() {
		return fdAskId;
	}

	public void setFdAskId(String fdAskId) {
		this.fdAskId = fdAskId;
	}

	@Override
	public Class getFormClass() {
		return KmsLogAskContextForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built on the first call and kept in a static field, so every instance gets the same map; the
	 * parent's entries are copied in before the two category mappings.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
		}
		return toFormPropertyMap;
	}

	@Override
	public String getOwner() {
		return getFdCreator();
	}

	@Override
	public String getTargetId() {
		return getDocMainId();
	}

	@Override
	public int getType() {
		return KmsLogTypeConstant.LOG_TYPE_ASK;
	}
}

/*
 * Persistent model of a knowledge-portal entry with a subject, a url and a many-to-one link to a
 * KmsHomeKnowledgeIntro, converted to and from KmsHomeKnowledgeMappingForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsHomeKnowledgeMappingForm;

public class KmsHomeKnowledgeMapping extends BaseModel {
	/** 标题 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/** url */
	protected String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/** 知识门户配置表 */
	protected KmsHomeKnowledgeIntro fdMapping;

	/**
	 * 靠前条目的知识门户配置项 - 多对一
	 */
	public KmsHomeKnowledgeIntro getFdMapping() {
		return fdMapping;
	}

	/**
	 * 知识门户配置项
	 */
	public void setFdMapping(KmsHomeKnowledgeIntro fdMapping) {
		this.fdMapping = fdMapping;
	}

	@Override
	public Class getFormClass() {
		return KmsHomeKnowledgeMappingForm.class;
	}

	/**
	 * Static and filled once on the first call, so its entries apply to all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Copies the linked item's id and name into the form's fdMappingId and fdMappingName,
			// the reverse of the form's id-to-model conversion.
			toFormPropertyMap.put("fdMapping.fdId", "fdMappingId");
			toFormPropertyMap.put("fdMapping.fdName", "fdMappingName");
		}
		return toFormPropertyMap;
	}
}

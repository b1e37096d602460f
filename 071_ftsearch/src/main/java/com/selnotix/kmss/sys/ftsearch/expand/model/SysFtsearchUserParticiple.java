/*
 * A persisted record of one user-defined term and its part of speech, with creation info from the
 * base model; it names its form class and a model-to-form property map built once for the class.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchUserParticipleForm;

/**
 * 用户自定义分词：词条与词性，同步到检索引擎的词库
 */
public class SysFtsearchUserParticiple extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String fdParticiple;

	protected String fdPartOfSpeech;

	public String getFdParticiple() {
		return fdParticiple;
	}

	public void setFdParticiple(String fdParticiple) {
		this.fdParticiple = fdParticiple;
	}

	public String getFdPartOfSpeech() {
		return fdPartOfSpeech;
	}

	public void setFdPartOfSpeech(String fdPartOfSpeech) {
		this.fdPartOfSpeech = fdPartOfSpeech;
	}

	@Override
	public Class getFormClass() {
		return SysFtsearchUserParticipleForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and shared by every instance afterwards; the base entries go in
		// before the creator mapping, so that mapping wins on a shared key.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}

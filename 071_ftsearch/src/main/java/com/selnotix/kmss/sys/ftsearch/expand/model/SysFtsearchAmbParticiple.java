/*
 * Persistent entry holding one word string along with its base class's creation info. getFormClass
 * returns null, so no form class is tied to it.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 歧义分词：按 fdParticiple 查找的词条
 */
public class SysFtsearchAmbParticiple extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String fdParticiple;

	public String getFdParticiple() {
		return fdParticiple;
	}

	public void setFdParticiple(String fdParticiple) {
		this.fdParticiple = fdParticiple;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

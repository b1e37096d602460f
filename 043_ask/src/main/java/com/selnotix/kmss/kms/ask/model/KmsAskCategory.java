package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 问答分类：树形简单分类，提问归入其中
 */
@SuppressWarnings("serial")
public class KmsAskCategory extends SysSimpleCategoryAuthTmpModel {

	/** The category has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}

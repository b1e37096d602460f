/*
 * Expert category preview model that keeps all the inherited simple-category preview behaviour and
 * names this class as its form class.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

public class KmsExpertCategoryPreview extends SysSimpleCategoryPreviewModel {
	private static final long serialVersionUID = -4119796771585833818L;

	@Override
	public Class<KmsExpertCategoryPreview> getFormClass() {
		return KmsExpertCategoryPreview.class;
	}
}

/*
 * Real-time preview form model for knowledge categories; it reuses the simple-category preview
 * model and reports its own class as the form class.
 */
package com.selnotix.kmss.kms.category.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

/**
 * 实时预览
 * 
 */
public class KmsCategoryPreview extends SysSimpleCategoryPreviewModel {

	private static final long serialVersionUID = -4119796771585833818L;

	@Override
	public Class<KmsCategoryPreview> getFormClass() {
		return KmsCategoryPreview.class;
	}
}

/*
 * A category preview model whose getFormClass returns the class itself rather than a separate form
 * type.
 */
package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

public class KmsKmapsCategoryPre extends SysSimpleCategoryPreviewModel {

	private static final long serialVersionUID = -4119796771585833818L;

	@Override
	public Class<KmsKmapsCategoryPre> getFormClass() {
		return KmsKmapsCategoryPre.class;
	}

}

/*
 * Category preview model for topics whose getFormClass reports this class itself rather than a
 * separate form class.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

public class KmsKmtopicCategoryPreview extends SysSimpleCategoryPreviewModel {

	private static final long serialVersionUID = -4119796771585833818L;
	
    @Override
    public Class<KmsKmtopicCategoryPreview> getFormClass() {
        return KmsKmtopicCategoryPreview.class; 
    }

}

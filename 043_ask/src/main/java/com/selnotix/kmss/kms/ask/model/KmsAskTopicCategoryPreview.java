/*
 * Category-preview model for the ask module that adds only a serial version id and a form class to
 * SysSimpleCategoryPreviewModel. It names itself as that form class.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

public class KmsAskTopicCategoryPreview
        extends SysSimpleCategoryPreviewModel {
    private static final long serialVersionUID = -4119796771585833818L;

    public Class<KmsAskTopicCategoryPreview> getFormClass() {
        return KmsAskTopicCategoryPreview.class;
    }
}

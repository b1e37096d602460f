/*
 * Category preview model for the wiki module that reuses the shared simple-category preview fields
 * and names itself as its own form class.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

/**
 * Wiki百科分类预览
 */
public class KmsWikiCategoryPreview extends SysSimpleCategoryPreviewModel {
    private static final long serialVersionUID = -4119796771585833818L;

    @Override
    public Class<KmsWikiCategoryPreview> getFormClass() {
        return KmsWikiCategoryPreview.class;
    }

}

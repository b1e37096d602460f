/*
 * Preview model for multidoc categories that keeps the simple-category preview behaviour and names
 * its own class as the form class.
 */
package com.selnotix.kmss.kms.multidoc.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

public class KmsMultidocCategoryPreview extends SysSimpleCategoryPreviewModel {

    private static final long serialVersionUID = -4119796771585833818L;

    @Override
    public Class<KmsMultidocCategoryPreview> getFormClass() {
        return KmsMultidocCategoryPreview.class;
    }

}

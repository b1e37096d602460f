/*
 * Supplies the kmsKmtopicCatelogContentService bean to the inherited ExtendAction handling of
 * catalog-content requests, looking it up by name the first time and reusing the cached reference
 * afterwards.
 */
package com.selnotix.kmss.kms.kmtopic.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCatelogContentService;

import javax.servlet.http.HttpServletRequest;

public class KmsKmtopicCatelogContentAction extends ExtendAction {
    
    protected IKmsKmtopicCatelogContentService kmsKmtopicCatelogContentService;
    
    /**
     * The request argument is not used here.
     */
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmsKmtopicCatelogContentService == null) {
            kmsKmtopicCatelogContentService = (IKmsKmtopicCatelogContentService) getBean("kmsKmtopicCatelogContentService");
        }
        return kmsKmtopicCatelogContentService;
    }
}

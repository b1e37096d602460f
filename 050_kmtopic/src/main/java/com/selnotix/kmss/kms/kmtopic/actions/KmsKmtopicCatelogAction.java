/*
 * Ties catalog requests handled by the inherited ExtendAction flow to the kmsKmtopicCatelogService
 * bean, which is looked up by name on first use and then cached.
 */
package com.selnotix.kmss.kms.kmtopic.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCatelogService;

import javax.servlet.http.HttpServletRequest;

public class KmsKmtopicCatelogAction extends ExtendAction {
    
    protected IKmsKmtopicCatelogService kmsKmtopicCatelogService;
    
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The lookup runs only while the field is still null.
        if (kmsKmtopicCatelogService == null) {
            kmsKmtopicCatelogService = (IKmsKmtopicCatelogService) getBean("kmsKmtopicCatelogService");
        }
        return kmsKmtopicCatelogService;
    }
}

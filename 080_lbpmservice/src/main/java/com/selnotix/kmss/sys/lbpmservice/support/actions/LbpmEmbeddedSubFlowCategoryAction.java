/*
 * Category action for embedded subflows; it reuses the generic simple-category handling and only
 * supplies the category service.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;

import javax.servlet.http.HttpServletRequest;

public class LbpmEmbeddedSubFlowCategoryAction extends SysSimpleCategoryAction {
    protected ILbpmEmbeddedSubFlowCategoryService lbpmEmbeddedSubFlowCategoryService;
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The service is looked up by bean name on the first call and cached in the field.
        if(lbpmEmbeddedSubFlowCategoryService == null){
            lbpmEmbeddedSubFlowCategoryService = (ILbpmEmbeddedSubFlowCategoryService) getBean("lbpmEmbeddedSubFlowCategoryService");
        }
        return lbpmEmbeddedSubFlowCategoryService;
    }
}

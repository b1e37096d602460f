/*
 * Serves the request actions for knowledge intro records that sit under a simple category tree,
 * whose parent link is the docCategory property. Both services are fetched by bean name on first
 * use and then kept in fields. The intro service is handed to the inherited action logic as the
 * main service. The category service fills category details into new forms. List queries get extra
 * filter criteria built from request parameters, and new forms are pre-filled from an optional
 * docCategoryId parameter.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.forms.KmsHomeKnowledgeIntroForm;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntroCategory;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroCategoryService;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroService;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 知识介绍 动作类
 *
 */
public class KmsHomeKnowledgeIntroAction extends SimpleCategoryNodeAction {
    protected IKmsHomeKnowledgeIntroService kmsHomeKnowledgeIntroService;

    protected IKmsHomeKnowledgeIntroCategoryService kmsHomeKnowledgeIntroCategoryService;

    @Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
        // The first call resolves the bean and later calls reuse the field.
        if (kmsHomeKnowledgeIntroService == null) {
            kmsHomeKnowledgeIntroService = (IKmsHomeKnowledgeIntroService) getBean(
                    "kmsHomeKnowledgeIntroService");
        }
        return kmsHomeKnowledgeIntroService;
    }

    protected IKmsHomeKnowledgeIntroCategoryService getCategoryServiceImp() {
        if (kmsHomeKnowledgeIntroCategoryService == null) {
            kmsHomeKnowledgeIntroCategoryService = (IKmsHomeKnowledgeIntroCategoryService) getBean(
                    "kmsHomeKnowledgeIntroCategoryService");
        }
        return kmsHomeKnowledgeIntroCategoryService;
    }

    @Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmsHomeKnowledgeIntroForm rtnForm = (KmsHomeKnowledgeIntroForm) super.createNewForm(
                mapping, form, request, response);
        // When docCategoryId names an existing category, the form gets that category's id and
        // name. An empty parameter or an unknown id leaves the form as the superclass built it.
        String docCategoryId = request.getParameter("docCategoryId");
        if (StringUtil.isNotNull(docCategoryId)) {
            KmsHomeKnowledgeIntroCategory category = (KmsHomeKnowledgeIntroCategory) getCategoryServiceImp()
                    .findByPrimaryKey(docCategoryId);
            if (category != null) {
                rtnForm.setDocCategoryId(category.getFdId());
                rtnForm.setDocCategoryName(category.getFdName());
            }
        }
        return rtnForm;
    }
    @Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Request parameters are turned into criteria and merged into the query for
        // KmsHomeKnowledgeIntro, which narrows what the list page returns.
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, KmsHomeKnowledgeIntro.class);
    }
    IKmsHomeKnowledgeIntroCategoryService cateService;
    /**
     * Resolves the same bean name as getCategoryServiceImp but caches it in the separate
     * cateService field, then returns it as the simple category service type.
     */
    public ISysSimpleCategoryService getSysSimpleCategoryService(){
    	if(cateService==null){
    		cateService = (IKmsHomeKnowledgeIntroCategoryService) getBean("kmsHomeKnowledgeIntroCategoryService");
    	}
    	return (ISysSimpleCategoryService) cateService;
    }
	@Override
	protected String getParentProperty() {
		return "docCategory";
	}
}

/*
 * Serves catelog template requests through the generic extend action, which gets its service from
 * getServiceImp; the service is looked up by bean name on first call and the cached field is
 * returned after that.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogTemplateService;

import javax.servlet.http.HttpServletRequest;

public class KmsWikiCatelogTemplateAction extends ExtendAction {
    protected IKmsWikiCatelogTemplateService kmsWikiCatelogTemplateService;

    @Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
        // The null check makes the bean lookup happen once per action instance.
        if (kmsWikiCatelogTemplateService == null) {
			kmsWikiCatelogTemplateService = (IKmsWikiCatelogTemplateService) getBean("kmsWikiCatelogTemplateService");
		}
        return kmsWikiCatelogTemplateService;
    }
}

/*
 * Feeds the shared template-tree logic with the regulation template service. getServiceImp returns
 * the injected IKmInstitutionTemplateService, so the setter must run before the base class asks
 * for it, or it receives null.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionTemplateService;

/**
 * @description: 规章制度模板
 */
public class KmInstitutionTemplateTreeService extends BaseTemplateTreeService {
    private IKmInstitutionTemplateService kmInstitutionTemplateService;

    public void setKmInstitutionTemplateService(
            IKmInstitutionTemplateService kmInstitutionTemplateService) {
        this.kmInstitutionTemplateService = kmInstitutionTemplateService;
    }

    @Override
    protected IBaseService getServiceImp() {
        return this.kmInstitutionTemplateService;
    }
}

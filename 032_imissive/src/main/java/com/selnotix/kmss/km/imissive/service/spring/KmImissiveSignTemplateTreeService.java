/*
 * Template tree service whose data comes from the injected sign template service. getServiceImp
 * returns whatever setKmImissiveSignTemplateService stored, so it returns null until that setter
 * has run.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignTemplateService;

public class KmImissiveSignTemplateTreeService extends BaseTemplateTreeService {

    private IKmImissiveSignTemplateService kmImissiveSignTemplateService;

    public void setKmImissiveSignTemplateService(
            IKmImissiveSignTemplateService kmImissiveSignTemplateService) {
        this.kmImissiveSignTemplateService = kmImissiveSignTemplateService;
    }

    @Override
    protected IBaseService getServiceImp() {
        return kmImissiveSignTemplateService;
    }
}

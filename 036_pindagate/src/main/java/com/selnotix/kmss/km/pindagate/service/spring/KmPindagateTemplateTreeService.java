/*
 * Binds the shared template tree logic to the survey template service, which the base class
 * reaches through getServiceImp.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateTemplateService;

public class KmPindagateTemplateTreeService extends BaseTemplateTreeService {
    private IKmPindagateTemplateService kmPindagateTemplateService;

    /**
     * Must be called before any tree method runs, since until then getServiceImp returns null.
     */
    public void setKmPindagateTemplateService(
            IKmPindagateTemplateService kmPindagateTemplateService) {
        this.kmPindagateTemplateService = kmPindagateTemplateService;
    }

    @Override
    protected IBaseService getServiceImp() {
        return kmPindagateTemplateService;
    }

}

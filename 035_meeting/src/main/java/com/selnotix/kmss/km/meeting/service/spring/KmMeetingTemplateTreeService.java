/*
 * Gives the template tree base class the injected meeting template service, so the shared tree
 * logic works on meeting templates; getServiceImp returns null until the setter has run.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;

public class KmMeetingTemplateTreeService extends BaseTemplateTreeService {
    private IKmMeetingTemplateService kmMeetingTemplateService; 
    public void setKmMeetingTemplateService(
            IKmMeetingTemplateService kmMeetingTemplateService) {
        this.kmMeetingTemplateService = kmMeetingTemplateService;
    }

    @Override
    protected IBaseService getServiceImp() {
        return kmMeetingTemplateService;
    }

}

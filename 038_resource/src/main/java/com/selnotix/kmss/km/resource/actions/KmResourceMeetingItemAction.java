/*
 * Action for meeting items of resources. All operations come from ExtendAction; this class only
 * provides the meeting item service, fetched from the bean container on the first call and reused
 * after that.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.service.IKmResourceMeetingItemService;

import javax.servlet.http.HttpServletRequest;

public class KmResourceMeetingItemAction extends ExtendAction {
    protected IKmResourceMeetingItemService kmResourceMeetingItemService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmResourceMeetingItemService == null)
            kmResourceMeetingItemService = (IKmResourceMeetingItemService) getBean("kmResourceMeetingItemService");
        return kmResourceMeetingItemService;
    }
}

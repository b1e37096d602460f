/*
 * Serves agenda requests through a service bean that it looks up by name.
 */
package com.selnotix.kmss.sys.agenda.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

public class SysAgendaMainAction extends ExtendAction{

    protected IBaseService getServiceImp(HttpServletRequest request)
    {
        // The request is ignored, and a bean of any other type fails this cast.
        return (IBaseService) getBean("sysAgendaMainService");
    }
}

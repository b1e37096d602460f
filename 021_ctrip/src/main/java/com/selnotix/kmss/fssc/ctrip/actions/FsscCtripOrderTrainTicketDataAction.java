/*
 * Gives a BaseAction access to the train ticket service, which it looks up by bean name the first
 * time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainTicketService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainTicketDataAction extends BaseAction {

    private IFsscCtripOrderTrainTicketService fsscCtripOrderTrainTicketService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is fetched only while the field is null, and the cached reference is returned
        // from then on.
        if (fsscCtripOrderTrainTicketService == null) {
            fsscCtripOrderTrainTicketService = (IFsscCtripOrderTrainTicketService) getBean(
                    "fsscCtripOrderTrainTicketService");
        }
        return fsscCtripOrderTrainTicketService;
    }

}

/*
 * Gives a BaseAction access to the train passenger service, which it looks up by bean name the
 * first time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainPassengerService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainPassengerDataAction extends BaseAction {

    private IFsscCtripOrderTrainPassengerService fsscCtripOrderTrainPassengerService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is fetched only while the field is null; after that this instance keeps
        // returning the cached reference.
        if (fsscCtripOrderTrainPassengerService == null) {
            fsscCtripOrderTrainPassengerService = (IFsscCtripOrderTrainPassengerService) getBean(
                    "fsscCtripOrderTrainPassengerService");
        }
        return fsscCtripOrderTrainPassengerService;
    }

}

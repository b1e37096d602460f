/*
 * Gives a BaseAction access to the train order control service, which it looks up by bean name the
 * first time it needs it.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainControlService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainControlDataAction extends BaseAction {

    private IFsscCtripOrderTrainControlService fsscCtripOrderTrainControlService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is fetched only while the field is null; after that this instance reuses the
        // stored reference.
        if (fsscCtripOrderTrainControlService == null) {
            fsscCtripOrderTrainControlService = (IFsscCtripOrderTrainControlService) getBean(
                    "fsscCtripOrderTrainControlService");
        }
        return fsscCtripOrderTrainControlService;
    }

}

/*
 * Gives a BaseAction access to the train payment service, which it looks up by bean name the first
 * time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainPaymentService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainPaymentDataAction extends BaseAction {

    private IFsscCtripOrderTrainPaymentService fsscCtripOrderTrainPaymentService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The lookup runs only while the field is null; later calls reuse the stored service.
        if (fsscCtripOrderTrainPaymentService == null) {
            fsscCtripOrderTrainPaymentService = (IFsscCtripOrderTrainPaymentService) getBean(
                    "fsscCtripOrderTrainPaymentService");
        }
        return fsscCtripOrderTrainPaymentService;
    }

}

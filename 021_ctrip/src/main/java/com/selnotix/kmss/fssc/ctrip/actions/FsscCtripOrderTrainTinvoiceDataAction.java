/*
 * Gives a BaseAction access to the service named fsscCtripOrderTrainTinvoiceService, which it
 * looks up the first time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainTinvoiceService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainTinvoiceDataAction extends BaseAction {

    private IFsscCtripOrderTrainTinvoiceService fsscCtripOrderTrainTinvoiceService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The lookup happens only while the field is null; after that the same service is
        // returned.
        if (fsscCtripOrderTrainTinvoiceService == null) {
            fsscCtripOrderTrainTinvoiceService = (IFsscCtripOrderTrainTinvoiceService) getBean(
                    "fsscCtripOrderTrainTinvoiceService");
        }
        return fsscCtripOrderTrainTinvoiceService;
    }

}

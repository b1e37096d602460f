/*
 * Gives a BaseAction access to the train invoice image service, which it looks up by bean name the
 * first time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInvoiceImageService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainInvoiceImageDataAction extends BaseAction {

    private IFsscCtripOrderTrainInvoiceImageService fsscCtripOrderTrainInvoiceImageService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only while the field is null; after that the stored service is
        // returned without a new lookup.
        if (fsscCtripOrderTrainInvoiceImageService == null) {
            fsscCtripOrderTrainInvoiceImageService = (IFsscCtripOrderTrainInvoiceImageService) getBean(
                    "fsscCtripOrderTrainInvoiceImageService");
        }
        return fsscCtripOrderTrainInvoiceImageService;
    }

}

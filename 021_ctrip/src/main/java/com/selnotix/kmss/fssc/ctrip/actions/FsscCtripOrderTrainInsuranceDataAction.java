/*
 * Gives a BaseAction access to the train insurance service, which it looks up by bean name the
 * first time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderTrainInsuranceService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainInsuranceDataAction extends BaseAction {

    private IFsscCtripOrderTrainInsuranceService fsscCtripOrderTrainInsuranceService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is fetched only while the field is null; later calls return the same cached
        // service.
        if (fsscCtripOrderTrainInsuranceService == null) {
            fsscCtripOrderTrainInsuranceService = (IFsscCtripOrderTrainInsuranceService) getBean(
                    "fsscCtripOrderTrainInsuranceService");
        }
        return fsscCtripOrderTrainInsuranceService;
    }

}

/*
 * Gives a BaseAction access to the train mapping service, which it looks up by bean name the first
 * time it is asked for.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripTrainMappingService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripTrainMappingDataAction extends BaseAction {

    private IFsscCtripTrainMappingService fsscCtripTrainMappingService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only while the field is null; after that the same service is
        // returned.
        if (fsscCtripTrainMappingService == null) {
            fsscCtripTrainMappingService = (IFsscCtripTrainMappingService) getBean(
                    "fsscCtripTrainMappingService");
        }
        return fsscCtripTrainMappingService;
    }

}

package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPreService;

import javax.servlet.http.HttpServletRequest;

public class KmsAskPreAction extends ExtendAction {
    protected IKmsAskPreService kmsAskPreService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The service bean is fetched by name on first use and kept in the field.
        if (kmsAskPreService == null) {
            kmsAskPreService = (IKmsAskPreService) getBean("kmsAskPreService");
        }
        return kmsAskPreService;
    }
}

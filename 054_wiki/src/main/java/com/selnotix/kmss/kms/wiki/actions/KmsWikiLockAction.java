/*
 * Serves lock requests through the generic extend action; getServiceImp resolves the lock service
 * bean on first use and returns the cached instance after that.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiLockService;

import javax.servlet.http.HttpServletRequest;

public class KmsWikiLockAction extends ExtendAction {
    protected IKmsWikiLockService kmsWikiLockService;

    @Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmsWikiLockService == null) {
			kmsWikiLockService = (IKmsWikiLockService) getBean("kmsWikiLockService");
		}
        return kmsWikiLockService;
    }
}

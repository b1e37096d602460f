/*
 * Web action for log backup records whose only job is to hand the backup service to the
 * ExtendAction base class.
 */
package com.selnotix.kmss.tic.core.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainBackupService;

import javax.servlet.http.HttpServletRequest;

public class TicCoreLogMainBackupAction extends ExtendAction {
protected ITicCoreLogMainBackupService ticCoreLogMainBackupService;

@Override
protected IBaseService getServiceImp(HttpServletRequest request) {
	// The service is fetched by the bean name ticCoreLogMainBackupService on the first call and
	// cached in the field, so later calls reuse it.
	if (ticCoreLogMainBackupService == null) {
		ticCoreLogMainBackupService = (ITicCoreLogMainBackupService) getBean(
		        "ticCoreLogMainBackupService");
	}
	return ticCoreLogMainBackupService;
}

}

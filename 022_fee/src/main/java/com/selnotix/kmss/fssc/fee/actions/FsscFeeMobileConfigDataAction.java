/*
 * Supplies the mobile configuration service to the base action, looking the bean up on first
 * request and reusing it afterwards.
 */
package com.selnotix.kmss.fssc.fee.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.fee.service.IFsscFeeMobileConfigService;

import javax.servlet.http.HttpServletRequest;

public class FsscFeeMobileConfigDataAction extends BaseAction {

	private IFsscFeeMobileConfigService fsscFeeMobileConfigService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is fetched once by bean name and cached in the field, so later calls skip
		// the lookup.
		if (fsscFeeMobileConfigService == null) {
			fsscFeeMobileConfigService = (IFsscFeeMobileConfigService) getBean("fsscFeeMobileConfigService");
		}
		return fsscFeeMobileConfigService;
	}

}

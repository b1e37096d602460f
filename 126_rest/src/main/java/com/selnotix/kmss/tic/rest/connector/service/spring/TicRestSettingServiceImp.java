/*
 * Setting service that relies on the inherited base service behavior and also accepts an injected
 * instance of its own interface.
 */
package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestSettingService;

public class TicRestSettingServiceImp extends BaseServiceImp
		implements ITicRestSettingService {
	private ITicRestSettingService TicRestSettingService;

	public void setTicRestSettingService(
			ITicRestSettingService ticRestSettingService) {
		TicRestSettingService = ticRestSettingService;
	}

}

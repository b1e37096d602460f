/*
 * Gives the inherited BaseAction request handling its car quick-mapping service, so the inherited
 * operations work on that data.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCarQuickMappingService;

import javax.servlet.http.HttpServletRequest;

/**
 * 用车快速映射数据 Action
 */
public class FsscCtripCarQuickMappingDataAction extends BaseAction {
	
	private IFsscCtripCarQuickMappingService fsscCtripCarQuickMappingService;
    @Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up by bean name on the first call and cached in the field for
		// later requests.
		if (fsscCtripCarQuickMappingService == null) {
            fsscCtripCarQuickMappingService = (IFsscCtripCarQuickMappingService) getBean("fsscCtripCarQuickMappingService");
        }
		return fsscCtripCarQuickMappingService;
	}

	
}

package com.selnotix.kmss.sys.doc.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * Requests on knowledge documents, listed under their categories; the modules' document
 * actions build on it.
 */
public class SysDocBaseInfoAction extends DataAction {

	private ICoreOuterService dispatchCoreService;

	/** the service that hands a document's settings and events on to its mechanisms */
	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}
}

/*
 * Declares no members of its own; its whole contract comes from IExtendDataService.
 */
package com.selnotix.kmss.fssc.mobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscMobileInvoiceTitleService extends IExtendDataService {

	

}

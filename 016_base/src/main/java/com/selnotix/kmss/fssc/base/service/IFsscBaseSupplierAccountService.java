/*
 * Supplier account service contract that adds nothing to IExtendDataService.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscBaseSupplierAccountService extends IExtendDataService{

}

/*
 * Declares no methods of its own; it only inherits the extend-data service contract.
 */
package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IFsscFeeMobileConfigService extends IExtendDataService {
}

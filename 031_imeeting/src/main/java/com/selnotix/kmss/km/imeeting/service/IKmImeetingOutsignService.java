/*
 * Out-sign service that only inherits the extend-data service contract.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IKmImeetingOutsignService extends IExtendDataService
{

}

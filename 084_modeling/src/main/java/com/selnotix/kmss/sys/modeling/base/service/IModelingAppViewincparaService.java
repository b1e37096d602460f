/*
 * Adds no methods to IExtendDataService.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IModelingAppViewincparaService extends IExtendDataService {

}

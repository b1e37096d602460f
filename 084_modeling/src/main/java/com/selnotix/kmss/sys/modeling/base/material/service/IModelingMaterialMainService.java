/*
 * Service contract for ModelingMaterialMain records, adding nothing beyond IExtendDataService.
 */
package com.selnotix.kmss.sys.modeling.base.material.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IModelingMaterialMainService extends IExtendDataService {

}

/*
 * Service for automatic-fill mapping records that adds no methods of its own to the extend-data
 * and delete-check contracts it inherits.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;

public interface IModelingAutomaticFillMappingService extends IExtendDataService,IBaseCheckDeteleService {
}

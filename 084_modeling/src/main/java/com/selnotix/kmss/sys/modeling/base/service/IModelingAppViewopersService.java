/*
 * Extends IExtendDataService with one lookup that lists ModelingAppViewopers records for a given
 * operation id.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;

import java.util.List;

public interface IModelingAppViewopersService extends IExtendDataService {

    List<ModelingAppViewopers> getAppViewOpersByOperId(String fdId) throws Exception;
}

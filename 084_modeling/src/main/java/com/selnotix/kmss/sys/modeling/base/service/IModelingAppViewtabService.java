/*
 * Extends IExtendDataService with two deletes, one keyed by a list-view id and one by an app
 * model.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

public interface IModelingAppViewtabService extends IExtendDataService {


    void deleteByListViewId(String fdId) throws Exception;

    void deleteByAppModel(ModelingAppModel appModel) throws Exception;
}

/*
 * Declares lookups over ModelingAppModelMainTree records. One method finds a single parent by
 * model id, app id, parent id and field value. The others list children, either by model id, app
 * id and field value, or directly by a parent record's id.
 */
package com.selnotix.kmss.sys.modeling.main.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;

import java.util.List;

public interface IModelingAppModelMainTreeService  extends IBaseService {

    public ModelingAppModelMainTree getParent(String fdModelId, String fdAppId, String fdParentId, String fieldValue) throws Exception;
    public List<ModelingAppModelMainTree> getChilds(String fdModelId, String fdAppId, String fieldValue) throws Exception;
    public List<ModelingAppModelMainTree> getChildsByParentId(String parentFdId) throws Exception;
}

/*
 * Persistence service for cd-key mapping records on top of the generic base service, adding one
 * operation that removes every mapping belonging to an application.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.common.model.ModelingCdKeyMapping;
import com.selnotix.kmss.sys.modeling.common.service.IModelingCdKeyMappingService;

import java.util.List;

public class ModelingCdKeyMappingServiceImp extends BaseServiceImp implements  IModelingCdKeyMappingService {


    @Override
    public void deleteByAppId(String appId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "modelingCdKeyMapping.fdApplicationId = :fdAppId");
        hqlInfo.setParameter("fdAppId", appId);
        // Each matching record goes through the base service's delete one by one rather than a
        // bulk statement. An application with no mappings leaves nothing to do.
        List<ModelingCdKeyMapping> mainList = findList(hqlInfo);
        for (int i = 0; i < mainList.size(); i++) {
            delete(mainList.get(i));
        }
    }
}

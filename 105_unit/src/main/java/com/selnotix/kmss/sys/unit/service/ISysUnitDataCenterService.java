/*
 * Data-center service contract built on IExtendDataService. It lists every SysUnitDataCenter,
 * finds one by code, and checks a model name.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;

import java.util.List;

public interface ISysUnitDataCenterService extends IExtendDataService {


    public List<SysUnitDataCenter> findAll() throws Exception;

    public SysUnitDataCenter findByCode(String centerCode) throws Exception;

    /**
     * The only method here not declared to throw a checked exception.
     */
    public boolean checkHasImissiveRestPolicy(String modelName);

}

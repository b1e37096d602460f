/*
 * Lookups of SysUnitDataCenterUnit records on IExtendDataService. A unit can sit in several
 * centers through fdCenters, so queryByCenterId returns a list.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;

import java.util.List;

public interface ISysUnitDataCenterUnitService extends IExtendDataService {

    public List<SysUnitDataCenterUnit> findAll() throws Exception;

    public SysUnitDataCenterUnit findByUnitCode(String unitCode) throws Exception;

    public List<SysUnitDataCenterUnit> queryByCenterId(String centerId) throws Exception;

}

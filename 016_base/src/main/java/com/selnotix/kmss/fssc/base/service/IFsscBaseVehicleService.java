/*
 * Vehicle service contract whose one extra operation lists the vehicle plate records that belong
 * to a given company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVehicle;

import java.util.List;

public interface IFsscBaseVehicleService extends IFsscBaseBusinessService {

    /**
     * 根据公司查询车牌号
     * @param fdCompany
     * @return
     * @throws Exception
     */
	public List<FsscBaseVehicle> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

}

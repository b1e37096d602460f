package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseBerth;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVehicle;

import java.util.List;

/**
 * 车位
 */

public interface IFsscBaseBerthService extends IFsscBaseBusinessService {

	/**
	 * 所属车辆查询
	 */
	public List<FsscBaseBerth> findByFdVehicle(FsscBaseVehicle vehicle)
			throws Exception;

	/**
	 * 公司名称查询
	 */
	public List<FsscBaseBerth> findByFdCompany(FsscBaseCompany company)
			throws Exception;
}

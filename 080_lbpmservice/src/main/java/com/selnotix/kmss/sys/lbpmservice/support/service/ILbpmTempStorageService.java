/*
 * Stores, removes and fetches temporary saved data for a main model; each method is keyed by the
 * main model and may throw any checked exception.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTempStorage;

public interface ILbpmTempStorageService extends IBaseService{
	/**
	 * 增加暂存数据
	 * 
	 * @param mainModel
	 */
	public void addLbpmTempStorage(IBaseModel mainModel) throws Exception;
	
	/**
	 * 删除暂存数据
	 * 
	 * @param mainModel
	 */
	public void deleteLbpmTempStorage(IBaseModel mainModel) throws Exception;
	
	/**
	 * 获取暂存数据
	 * 
	 * @param mainModel
	 * @return
	 */
	public LbpmTempStorage findLbpmTempStorage(IBaseModel mainModel) throws Exception;
	
}

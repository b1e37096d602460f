package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 删除表Service接口
 */
public interface IKmsCommonRecycleLogService extends IBaseService {

	/**
	 * 添加删除日志记录
	 * @param baseModel
	 * @param operType
	 * @throws Exception
	 */
	public void addLog(IBaseModel baseModel, String operType) throws Exception;
	
	/**
	 * 添加删除日志记录
	 * @param baseModel
	 * @param operType
	 * @param oldValue
	 * @throws Exception
	 */
	public void addLog(IBaseModel baseModel, String operType, String oldValue)
			throws Exception;
	
	/**
	 * 添加删除日志记录
	 * @param tempModelName
	 * @param tempModelId
	 * @throws Exception
	 */
	public void addLog(String tempModelName, String tempModelId)
			throws Exception;

}

package com.selnotix.kmss.km.smissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 临时流水号业务接口
 * 
 * 
 */
public interface IKmSmissiveNumberService extends IBaseService {

	/**
	 * 获取临时流水号
	 * 
	 * @param cateId
	 * @return
	 * @throws Exception
	 */
	public String getTempNumFromDb(String cateId) throws Exception;

	/**
	 * 删除临时流水号
	 * 
	 * @param cateId
	 * @param numId
	 * @throws Exception
	 */
	public void deleteTempNumFromDb(String cateId, String numId)
			throws Exception;

	/**
	 * 定时清除过期的流水号
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void deleteExpiredNum(SysQuartzJobContext context)
			throws Exception;

}

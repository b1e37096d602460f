package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogAppConfig;

import java.util.Date;

/**
 * Config rows are addressed by model name plus a business key; findModel calls that key fdOtherId.
 */
public interface IKmsLogAppConfigService extends IBaseService {

	public void updateLogUpdateTime(Date date) throws Exception;

	public Date getLogUpdateTime() throws Exception;

	/**
	 * Reports whether the log data has been initialised.
	 */
	public boolean isLogInit() throws Exception;

	/**
	 * 根据类型以及业务键，获取最后执行时间
	 * 
	 * @param modelName
	 *            类型
	 * @param key
	 *            业务键
	 * @return
	 * @throws Exception
	 */
	public Date getFdLastTime(String modelName, String key) throws Exception;

	/**
	 * 更新更新时间
	 * 
	 * @param modelName
	 * @param key
	 * @param lastTime
	 * @throws Exception
	 */
	public void update(String modelName, String key, Date lastTime)
			throws Exception;

	public boolean isExist(String modelName, String key) throws Exception;

	public KmsLogAppConfig findModel(String modelName, String fdOtherId) throws Exception;

	public void deleteModel(String modelName, String key) throws Exception;

	public void updateMTData() throws Exception;

	/**
	 * 刷新MT相关数据
	 *
	 * @param fdMark
	 * @throws Exception
	 */
	public void updateMTData2(String fdMark) throws Exception;
}

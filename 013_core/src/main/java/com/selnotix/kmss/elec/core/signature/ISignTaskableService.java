package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Business-module side of signing: finds the task for a main document id and reports the seal use
 * count.
 */
public interface ISignTaskableService {

	/**
	 * 获得签署任务
	 *
	 * @param modelId 业务主文档id
	 * @return 签署任务
	 * @throws Exception
	 */
	ISignTask getSignTask(String modelId) throws Exception;

	String getWebUrl();

	boolean useLocalSign(String modelId) throws Exception;

	/**
	 * 获取印章使用次数
	 *
	 * @return 使用次数
	 */
	public int getSealUseNumber(IBaseModel mainModel) throws Exception;

}

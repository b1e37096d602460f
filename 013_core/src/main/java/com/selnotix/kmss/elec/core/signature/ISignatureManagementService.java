package com.selnotix.kmss.elec.core.signature;

import com.alibaba.fastjson.JSONObject;

/**
 * Manages signing tasks keyed by main document id. The build methods supply the task, file and
 * signer implementations, so callers depend only on the interfaces.
 */
public interface ISignatureManagementService {

	/**
	 * 处理签署完成
	 *
	 * @param modelName 业务模块名
	 * @param modelId   业务主文档id
	 * @throws Exception
	 */
	void handleSignFinish(String modelName, String modelId) throws Exception;

	/**
	 * 构造签署任务
	 */
	public ISignTask buildSignTask();

	/**
	 * 构造签署文件
	 */
	public ISignTaskFile buildSignTaskFile();

	/**
	 * 构造签署人
	 */
	public ISignTaskSigner buildSignTaskSigner();

	/**
	 * 结束签署任务
	 *
	 * @param modelId 业务主文档id
	 * @throws Exception
	 */
	public void finishSignByModelId(String modelId) throws Exception;

	/**
	 * 获取签署任务id
	 *
	 * @param modelId 业务主文档id
	 * @return 签署任务id
	 * @throws Exception
	 */
	public String getTaskIdByModelId(String modelId) throws Exception;

	/**
	 * 新增签署任务
	 *
	 * @param signTask  签署任务
	 * @param modelName 业务模块名
	 * @throws Exception
	 */
	public void addSignTask(ISignTask signTask, String modelName) throws Exception;

	/**
	 * Takes an untyped fastjson JSONObject; no keys are fixed by this interface.
	 */
	void handleSign(JSONObject json) throws Exception;

	/**
	 * 获取服务。
	 *
	 * @return 服务。
	 */
	public ISignatureService getSignService() throws Exception;
}

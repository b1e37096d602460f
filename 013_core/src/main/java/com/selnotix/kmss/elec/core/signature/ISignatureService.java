package com.selnotix.kmss.elec.core.signature;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Provider-side signing API. canSetPosition, canControlReview and isProxy let callers check what a
 * provider supports before using it.
 */
public interface ISignatureService {

	/**
	 * 生成签署任务
	 *
	 * @param signTask 签署任务
	 * @return 签署id
	 * @throws Exception
	 */
	public String setup(ISignTask signTask, String contactType, boolean enableMobileSigner) throws Exception;

	/**
	 * 复核合同
	 *
	 * @param signTask 签署任务
	 * @throws Exception
	 */
	public String view(ISignTask signTask) throws Exception;

	/**
	 * 签署合同
	 *
	 * @param signTask 签署任务
	 * @throws Exception
	 */
	public JSONObject sign(ISignTask signTask) throws Exception;

	/**
	 * 撤回任务
	 *
	 * @param params 撤回参数
	 * @throws Exception
	 */
	public JSONObject rescind(JSONObject params) throws Exception;

	/**
	 * 结束签署
	 *
	 * @param signTask 签署任务
	 * @throws Exception
	 */
	public IRespBody finish(ISignTask signTask) throws Exception;

	/**
	 * 获取当前签署人
	 *
	 * @param task 签署任务信息
	 * @throws Exception
	 */
	public IRespBody getCurSigners(IReqBody task) throws Exception;

	/**
	 * 校验签署文件
	 *
	 * @param tempFile 待校验文件
	 * @param type     类型
	 * @throws Exception
	 */
	public String validateSignFile(String tempFile, String type) throws Exception;

	public boolean canSetPosition();

	public JSONObject getSignInfo();

	public boolean canControlReview();

	public String getProviderName();

	public String getProviderLabel();

	public boolean isProxy();

	/**
	 * Signers arrive keyed by String in a map, not as the task's signer list.
	 */
	public void startRelativeSign(ISignTask signTask, Map<String, ISignTaskSigner> signerMap) throws Exception;

	/**
	 * 获取通知类型。
	 *
	 * @return 通知类型。
	 */
	public String getNotifyType();
}

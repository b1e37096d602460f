package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 业务接口
 */
public interface IKmsShareMainService extends IBaseService {

	/**
	 * 新增分享数据处理
	 * 
	 * @param baseModel
	 * @param shareType
	 * @param requestInfo
	 * @throws Exception
	 */
	public void addShareRecord(IBaseModel baseModel, String shareType,
			RequestContext requestInfo, String category)
			throws Exception;

	/**
	 * 新增分享数据通知处理
	 * 
	 * @param baseModel
	 * @param shareType
	 * @param baseService
	 * @param requestInfo
	 * @throws Exception
	 */
	public void addShareNotify(IBaseModel baseModel, String shareType,
			IBaseService baseService, RequestContext requestInfo)
			throws Exception;

	/**
	 * 获取文档被分享的总次数
	 * 
	 * @param modelId
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	public Long getShareCount(String modelId, String modelName)
			throws Exception;

	/**
	 * Takes the service with the model, so the count is updated through the caller's service.
	 */
	public void updateShareCount(IBaseService baseService, IBaseModel modelObj)
			throws Exception;

	/**
	 * Shares its signature with updateShareToGroup; only the method chosen marks the target as a
	 * person or a group.
	 */
	void updateShareToPerson(String fdTargetId, String fdAuthIds, RequestContext requestInfo)
			throws Exception;

	void updateShareToGroup(String fdTargetId, String fdAuthIds, RequestContext requestInfo)
			throws Exception;
}

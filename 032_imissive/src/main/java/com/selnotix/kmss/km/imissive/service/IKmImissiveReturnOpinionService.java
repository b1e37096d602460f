package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * getRegDetailByMainAndType and getSignOpinion return raw Lists, while the other lookups are
 * typed. getSignOpinion takes an extra fdName after the operation type. addReturnInner,
 * addReturnDocInner and addOpinion return a String rather than the saved model. saveSignOpinion
 * takes the main id before the process id.
 */
public interface IKmImissiveReturnOpinionService extends IBaseService {

	/**
	 * 根据反馈意见id获取反馈意见json
	 * 
	 * @param opinionId
	 * @return
	 * @throws Exception
	 */
	public JSONObject loadOpinionById(String opinionId) throws Exception;

	/**
	 * 根据流转登记relationId获取流转登记
	 * 
	 * @param detailId
	 * @return
	 * @throws Exception
	 */
	public List<KmImissiveReturnOpinion> findOpinionsByDetailId(String detailId)
			throws Exception;

	/**
	 * 根据流转登记及类型获取流转登记
	 * 
	 * @param fdId
	 * @param returnType
	 * @return
	 * @throws Exception
	 */
	public List<KmImissiveReturnOpinion> findByDetailAndType(String fdId,
			String returnType) throws Exception;

	/**
	 * 反馈意见内部提交
	 * 
	 * @param opinionModel
	 * @param list
	 * @throws Exception
	 */
	public String addReturnInner(KmImissiveReturnOpinion opinionModel,KmImissiveRegDetailList list)
			throws Exception;

	/**
	 * 回文反馈意见内部提交
	 * 
	 * @param opinionModel
	 * @param list
	 * @throws Exception
	 */
	public String addReturnDocInner(KmImissiveReturnOpinion opinionModel,KmImissiveRegDetailList list)
			throws Exception;

	/**
	 * 会签转文稿
	 * 
	 * @param mainId
	 * @param processId
	 */
	public void saveSignOpinion(String mainId, String processId) throws Exception;

	/**
	 * 获取登记项
	 * 
	 * @param modelId
	 * @param modelName
	 * @param fdOperType
	 * @return
	 */
	public List getRegDetailByMainAndType(String modelId, String modelName,
			String fdOperType) throws Exception;

	/**
	 * 根据会签Id加载所有交办人的反馈意见
	 * 
	 * @param id
	 * @param fdOperType
	 * @return
	 * @throws Exception
	 */
	public List getSignOpinion(String id, String fdOperType, String fdName)
			throws Exception;

	/**
	 * 流程生成办理意见
	 * 
	 * @param opinionModel
	 * @return
	 */
    public String addOpinion(KmImissiveReturnOpinion opinionModel) throws Exception;
}

package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * getOpinion returns a raw List while findByDetailAndType is typed. buildSendDecData yields JSON
 * and buildSendXmlDecData a String.
 */
public interface IKmImissiveRegDetailOpinionService extends IBaseService {
	/**
	 * 流转意见
	 * 
	 * @param regDetailId
	 * @param status
	 * @return
	 */
	List getOpinion(String regDetailId,String status) throws Exception;

	/**
	 * 根据流转意见获取流转登记
	 * @param fdId
	 * @param operType
	 * @return
	 */
    List<KmImissiveRegDetailOpinion> findByDetailAndType(String fdId, String operType) throws Exception;
    /**
     * 构建接口交互所需的数据
     *
     * @param input
     * @param regDetailId
     * @return
     * @throws Exception
     */
    JSONObject buildSendDecData(KmImissiveRegDetailOpinion input, String regDetailId)
            throws Exception;

    /**
     * 构建接口交互所需的数据
     *
     * @param model
     * @return
     * @throws Exception
     */
    String buildSendXmlDecData(KmImissiveRegDetailOpinion model)
            throws Exception;
}

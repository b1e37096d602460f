package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;

import net.sf.json.JSONObject;

/**
 * Base of the cache and video out services. Each operation takes the meeting model and returns its
 * result as a JSONObject: add, update, delete or cacel.
 */
public interface IKmImeetingOutService {

	/**
	 * 创建一个新的会议室申请
	 * 
	 * @param imeetingParam
	 * @return
	 * @throws Exception
	 */
	public JSONObject addImeeting(KmImeetingMain imeetingParam) throws Exception;

	/**
	 * 更新一个会议室的申请
	 * 
	 * @param imeetingParam
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateImeeting(KmImeetingMain imeetingParam)
			throws Exception;

	/**
	 * 删除一个会议室的申请
	 * 
	 * @param imeetingParam
	 * @return
	 * @throws Exception
	 */
	public JSONObject deleteImeeting(KmImeetingMain imeetingParam)
			throws Exception;

	/**
	 * 取消一个会议室的申请
	 * 
	 * @param imeetingParam
	 * @return
	 * @throws Exception
	 */
	public JSONObject cacelImeeting(KmImeetingMain imeetingParam)
			throws Exception;

}

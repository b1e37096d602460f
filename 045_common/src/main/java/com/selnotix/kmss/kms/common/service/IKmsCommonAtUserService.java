package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

/**
 * 新提醒功能Service接口
 */
public interface IKmsCommonAtUserService extends IBaseService {

	/**
	 * 将内容中的带中括号的人员过滤，返回用户ID
	 * 
	 * @param content
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public List<String> getUserIds(String content, RequestContext requestInfo)
			throws Exception;

	/**
	 * 将内容中的带中括号的人员替换成text
	 * 
	 * @return
	 * @throws Exception
	 */
	public String filterAtArea(String content, RequestContext requestInfo)
			throws Exception;

	/**
	 * 添加记录
	 * 
	 * @param users
	 * @param mainModelId
	 * @param requestInfo
	 * @throws Exception
	 */
	public void addAtRecord(List<String> users, String mainModelId,
			RequestContext requestInfo)
			throws Exception;

	/**
	 * 根据@所在的文本内容添加记录
	 * 
	 * @param content
	 * @param mainModelId
	 * @param requestInfo
	 * @throws Exception
	 */
	public void addAtRecordByContent(String content, String mainModelId, RequestContext requestInfo) throws Exception;

}

package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

/**
 * 文件维护提醒消息Service接口
 */
public interface IKmsKnowledgeRemindInfoService extends
		IBaseService {

	/**
	 * 判断是否发送提醒消息
	 * @param modelMap
	 * @param modelList
	 * @param newsMap
	 * @return
	 */
	public boolean isSendRemindInfo(Map<String,String> modelMap, List modelList, Map<String,String> newsMap) throws Exception;
	
	/**
	 * 添加提醒消息
	 * @param modelMap
	 * @param modelList
	 * @param newsMap
	 * @throws Exception
	 */
	public void addKmsKnowledgeRemindInfo(Map<String,String> modelMap, List modelList, Map<String,String> newsMap) throws Exception;

}

/*
 * Declares a base service that updates follow data from a request, reads a person's follow
 * configuration for one type, and returns tag and category data as JSON objects.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * 个人资料关注点导入至pc门户_我的关注
 */
public interface IKmsPersonFollowService extends IBaseService{

	public JSON updateKmsFollow(RequestContext requestInfo) throws Exception;

	/**
	 * 获取个人我的关注配置
	 * @param personId
	 * @param type
	 * @return
	 */
	public List getMyFollowConfig(String personId, String type);
	
	public JSONObject getTagJson();
	
	public JSONObject getCategoryJson(List<String> userIds);
	
	
}

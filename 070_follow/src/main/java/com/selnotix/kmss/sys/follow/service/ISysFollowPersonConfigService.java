/*
 * Service contract for per-person follow configurations. It covers finding a user's configs by
 * organisation element and model class, adding, updating and deleting configs, and reloading
 * follow rules. It also covers tag and category lookups, including keyword search with a row
 * limit, and updating followed-object names from a request context.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ISysFollowPersonConfigService extends IBaseService {

	public List<SysFollowPersonConfig> getMyFollowConfig(String orgElementId,
			String modelClass);

	/**
	 * Delete, add and update all take the same checkUse flag and pass it to the implementation.
	 */
	public void deleteConifgByIds(String[] ids, boolean checkUse)
			throws Exception;

	public String add(IBaseModel modelObj, boolean checkUse) throws Exception;

	public void update(IBaseModel modelObj, boolean checkUse) throws Exception;

	public void reloadFollowRule();
	
	/**
	 * 获取当前登录用户的所有跟踪分类
	 */
	public Map getTagMap();

	/**
	 * 获取树讯分类表数据（包括根节点）
	 * @param excludeList
	 */
	public HashMap<String, Object> getCategoryLsit(List<String> excludeList);

	/**
	 * 更新跟踪对象名称
	 * @param context
	 * @throws Exception
	 */
	public void updateMyFollow(RequestContext context) throws Exception;

	/**
	 * 根据条件查询匹配的标签（我跟踪的标签）
	 * @param keyword
	 * @param rowsize
	 * @throws Exception
	 */
	public List<SysFollowPersonConfig> findTags(String keyword, int rowsize) throws Exception;

}

package com.selnotix.kmss.sys.cluster.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 服务器分组服务类
 * 
 *
 */
public interface ISysClusterGroupService extends IBaseService {

	/**
	 * 初始化分组信息（写入本地）
	 * 
	 * @throws Exception
	 *             发生的异常
	 */
	public void init() throws Exception;

	/**
	 * 列出所有分组
	 * 
	 * @return 所有分组
	 * @throws Exception
	 *             发生的异常
	 */
	public List<SysClusterGroup> findAll() throws Exception;

	/**
	 * 保存分组信息
	 * 
	 * @param jsonObject json格式的分组信息
	 * @throws Exception
	 *             发生的异常
	 */
	public void update(JSONObject jsonObject) throws Exception;
}

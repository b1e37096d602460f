package com.selnotix.kmss.sys.modeling.base.monitor.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;

/**
 * 行为日志 服务类
 * 
 * 
 */
public interface ISysModelingBehaviorLogService extends IExtendDataService {

	/**
	 * 获取hql查询对象
	 *
	 * @param hqlInfo
	 * @return org.hibernate.query.Query
	 */
	Query createHbmQuery(HQLInfo hqlInfo)throws Exception;

	/**
	 * 导出Excel
	 *
	 * @param hqlInfo
	 * @param request
	 * @param response
	 */
	void exportData(HQLInfo hqlInfo, HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 获取行为请求总数
	 * @return
	 * @throws Exception
	 */
	JSONObject getBehaviorCountTotal() throws Exception;

	/**
	 * 获取行为流量统计
	 * @param request
	 */
	JSONObject getBehaviorConsumeTotal(HttpServletRequest request) throws Exception;
}

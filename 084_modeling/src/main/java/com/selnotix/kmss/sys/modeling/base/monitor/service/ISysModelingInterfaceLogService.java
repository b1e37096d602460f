package com.selnotix.kmss.sys.modeling.base.monitor.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;

/**
 * 接口调用日志 服务类
 * 
 * 
 */
public interface ISysModelingInterfaceLogService extends IExtendDataService {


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

}

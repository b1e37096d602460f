/*
 * Declares the service for an application's mobile configuration. It fetches the configuration by
 * application id, either for export or under a given authorization check, and deletes it along
 * with its application. It also builds a default mode configuration, lists configurations for an
 * HQL query with an auth check, supplies chart and portal data as JSON, and initializes a cache.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingAppMobileService extends IBaseService {

	/**
	 * 根据应用系统获取移动端配置
	 * 
	 * @param appId
	 * @return
	 */
	public ModelingAppMobile getModelByAppId4Export(String appId) throws Exception;

	/**
	 * 根据应用系统获取移动端配置
	 * 
	 * @param appId
	 * @return
	 */
	public ModelingAppMobile getModelByAppId(String appId, SysAuthConstant.AuthCheck methodAuthCheck) throws Exception;

	public void deleteByApplication(ModelingApplication fdModel) throws Exception;

	public JSONObject getDefaultModeCfg(String appId,String path) throws Exception;

	public ModelingAppMobile getMobileFilterAuth(String appId) throws Exception;

	public List<ModelingAppMobile> listMobileFilterAuth(HQLInfo hqlInfo,
			SysAuthConstant.AuthCheck authCheck) throws Exception;
	/**
	 * 获取图表配置数据
	 * @param chartId 图表配置id
	 * @param listOrChart 参数判断，是列表or图表
	 * @return
	 */
	public JSONArray getChartData(String chartId, String listOrChart);

	public JSONObject getPortalDataByType(HttpServletRequest request);
	/**
	 * 初始化缓存
	 */
	void doRedisInit();

	
}

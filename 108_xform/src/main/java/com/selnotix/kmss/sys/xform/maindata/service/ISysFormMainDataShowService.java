/*
 * Main-data display-scene service contract. It finds a display configuration by model name and
 * record ID, and pages main-data records for a data-source ID using request parameters.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

/**
 * 主数据自定义数据场景展示业务接口
 */
public interface ISysFormMainDataShowService extends IBaseService {
	
	public SysFormMainDataShow findByModelName(String modelName, String fdId);
	
	/**
	 * 查询主数据列表
	 * 
	 * @param selectId 数据源Id
	 * @param request
	 * @throws Exception
	 */
	public Page queryMainDatas( String selectId,HttpServletRequest request) throws Exception;
}

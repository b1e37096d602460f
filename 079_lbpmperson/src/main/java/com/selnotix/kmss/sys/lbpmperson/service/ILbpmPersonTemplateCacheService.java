package com.selnotix.kmss.sys.lbpmperson.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

/**
 * 流程个人设置服务接口
 * 
 */
public interface ILbpmPersonTemplateCacheService extends IBaseService {
	
    /**
     * 获取个人设置流程模版列表
     * @param request 界面传回的http request请求数据
     * @return 符合条件的模板列表
     * @throws Exception
     */
    JSONArray search(HttpServletRequest request) throws Exception;
}

package com.selnotix.kmss.sys.modeling.base.space.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 基于建模应用视图列表service
 *
 */
public interface IModelingAppSpaceService extends IBaseService {

    /**
     * 获取应用下的视图列表(json格式）
     * @param fdAppId 应用id
     * @return
     * @throws Exception
     */
    JSONArray findSpaceJsonByAppId(String fdAppId) throws Exception;

    /**
     * 判断当前用户是否具有该视图列表的阅读权限
     *
     * @param spaceId
     * @return
     * @throws Exception
     */
    boolean isAuthEnabled(String spaceId) throws Exception;
    /**
     * 基于指定的视图列表id ,获取视图导航的配置信息 (通过spaceId参数进行传递)
     * @param request
     * @return
     * @throws Exception
     */
    JSONObject getCfgInfo(HttpServletRequest request) throws Exception;

    /**
     *  根据应用id和模块id获取可用的视图配置信息
     * @param fdApplicationId 应用id
     * @param fdModelId 模块id
     * @param viewType 视图类型(portlet,图表，图表集，统计表，日历，甘特图，资源面板等)
     * @return
     */
    JSONArray findViewInfos(String fdApplicationId, String fdModelId, String viewType) throws Exception;


    /**
     * 根据应用id删除视图数据
     * @param  fdAppId
     * @throws Exception
     */
    void deleteByApplication(String fdAppId) throws Exception;
}

package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkSystem;

/**
 * Module and category settings are passed to and from the front end as strings. The get and update
 * methods return them, and the save methods take them back.
 */
public interface IYworkModuleConfigService extends IBaseService{

    /**
     * 初始化方法
     * @param ys
     * @param requestContext
     * @throws Exception 
     */
    public void init(YworkSystem ys,RequestContext requestContext) throws Exception;
    /**
     * 新增一条数据
     * @param requestContext
     * @throws Exception 
     */
    public void addModule(RequestContext requestContext) throws Exception;
    /**
     * 获取模块信息的前端字符串
     */
    public String updateAllShareModule(RequestContext requestContext) throws Exception;
    /**
     * 保存模块信息
     * @param updateModuleInfo
     */
    public void saveModuleInfo(String updateModuleInfo) throws Exception;
    /**
     * 获取系统分类信息的前端字符串
     * @return
     */
    public String getModuleCategoryInfo(String fdAppCode) throws Exception;
    /**
     * 保存系统分类信息
     * @param categoryInfo
     */
    public void saveModuleCategoryInfo(String categoryInfo) throws Exception;
    /**
     * 获取系统分类信息
     * @param updateCategoryInfo
     * @return
     */
    public String getSaveModuleCategoryInfo(String updateCategoryInfo) throws Exception;
}

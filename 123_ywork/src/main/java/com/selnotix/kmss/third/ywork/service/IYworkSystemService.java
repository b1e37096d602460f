package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * addOpenYWork both adds and modifies, as chosen by isAdd. updateSystem and saveSystem take their
 * input as one String.
 */
public interface IYworkSystemService extends IBaseService{
    /**
     * 添加或修改接入系统信息
     * @param isAdd  true 表示新增  false表示修改
     * @return
     * @throws Exception
     */
    String addOpenYWork(RequestContext request,boolean isAdd) throws Exception;
    /**
     * 是否应用开放   
     * <pre>如果没有相关的信息，则默认设置是第一次进来为false.即不开放</pre>
     * @return
     * @throws Exception
     */
    boolean initConfigAndCheckAppOpenState(String modelName,String paramName) throws Exception;
    /**
     * 修改认证系统
     * @param requestContext
     * @throws Exception
     */
    void updateSystem(String requestContext) throws Exception;
    /**
     * 获取认证系统
     * @throws Exception
     */
    String getSystem() throws Exception;
    /**
     * 保存认证系统
     */
    String saveSystem(String requestContext) throws Exception;
}

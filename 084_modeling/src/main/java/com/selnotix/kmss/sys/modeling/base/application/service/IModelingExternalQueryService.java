package com.selnotix.kmss.sys.modeling.base.application.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenFailMsgContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;

import java.util.HashMap;

/**
 * 外部查询接口
 *
 */
public interface IModelingExternalQueryService extends IExtendDataService,IBaseCheckDeteleService{

    /**
     * 通过表单模板ID获取表单外部查询配置信息（modelingExternalQuery）
     * @param modelId 表单模板ID
     * @return 配置信息
     * @throws Exception 异常
     */
    public IBaseModel findExternalQueryByModelId(String modelId)throws  Exception;

    /**
     * 检查表单是否开启了外部查询
     * @param modelId 表单模板ID
     * @return true-已开启 false-未开启
     * @throws Exception 异常
     */
    public Boolean checkExternalQueryFromIsEnable(String modelId)throws  Exception;

    /**
     * 实现校验查询token接口url分发
     * @param modelingExternalQuery token配置信息
     * @return
     * @throws Exception
     */
    public HashMap doCheckQuery(ModelingExternalQuery modelingExternalQuery) throws Exception;

    /**
     * token校验失败的返回
     * @param sysTokenFailMsgContext token
     * @return 提示信息
     * @throws Exception
     */
    public String failMsg(SysTokenFailMsgContext sysTokenFailMsgContext) throws Exception;

    /**
     * 缓存初始化
     */
    public void doRedisInit();
}

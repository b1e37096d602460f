package com.selnotix.kmss.sys.modeling.base.application.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenFailMsgContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 外部分享接口
 *
 */
public interface IModelingExternalShareService extends IExtendDataService,IBaseCheckDeteleService{

    /**
     * 通过表单模板ID获取表单外部分享配置信息（modelingExternalShare）
     * @param modelId 表单模板ID
     * @return 配置信息
     * @throws Exception 异常
     */
    public IBaseModel findExternalShareByModelId(String modelId)throws  Exception;

    /**
     * 检查分享单条表单是否开启了外部分享
     * @param modelId 表单模板ID
     * @return true-已开启 false-未开启
     * @throws Exception 异常
     */
    public Boolean checkExternalShareFromIsEnable(String modelId)throws  Exception;

    /**
     * 检查分享列表是否开启了同意分享
     * @param modelId 表单模板ID
     * @return true-已开启 false-未开启
     * @throws Exception 异常
     */
    public Boolean checkExternalShareListIsEnable(String modelId)throws  Exception;

    /**
     * 实现保存校验token接口url分发
     * @param modelId 表单模板ID
     * @param cookies cookies集合
     * @return
     * @throws Exception
     */
    public HashMap doCheckSave(String modelId,Cookie[] cookies) throws Exception;

    /**
     * token校验失败的返回
     * @param sysTokenFailMsgContext token
     * @return 提示信息
     * @throws Exception
     */
    public String failMsg(SysTokenFailMsgContext sysTokenFailMsgContext) throws Exception;

    /**
     * 外部分享添加表单数据
     * @param addForm
     * @param request
     * @param reqParams
     * @return
     * @throws Exception
     */
    public JSONObject addExternalShareForm(IExtendForm addForm, HttpServletRequest request, HashMap<String, Object> reqParams) throws Exception;

    /**
     * 缓存初始化
     */
    void doRedisInit();
}

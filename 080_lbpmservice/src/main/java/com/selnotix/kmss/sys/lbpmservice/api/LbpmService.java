package com.selnotix.kmss.sys.lbpmservice.api;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessDefinitionHolder;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpmservice.exception.StartProcessNotAllowedException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;

import java.util.Map;

/**
 * 流程引擎服务接口
 */
public interface LbpmService {

    /**
     * <p>
     * 创建流程实例
     * </p>
     */
    ProcessInstance createInstance(final ISysLbpmMainForm mainForm, final String key,
            final Map<String, Object> param) throws StartProcessNotAllowedException;

    /**
     * <p>
     * 创建流程实例
     * </p>
     */
    ProcessInstance createInstance(final ISysLbpmMainModel mainModel, final String key,
            final Map<String, Object> param) throws StartProcessNotAllowedException;

    /**
     * <p>
     * 创建流程实例
     * </p>
     */
    ProcessInstance createInstance(final ISysLbpmTemplateModel templateModel,final ISysLbpmMainForm mainForm,
            final String key, final Map<String, Object> param) throws StartProcessNotAllowedException;

    /**
     * <p>
     * 执行流程操作
     * </p>
     */
    void approveProcess(IBaseModel model, ApproveParameter parameter) throws StartProcessNotAllowedException;

    /**
     * 根据参数字符串执行流程操作
     * @param model
     * @param paramStr
     * @throws StartProcessNotAllowedException
     */
    void approveProcess(IBaseModel model, String paramStr) throws StartProcessNotAllowedException;

    /**
     * 获取流程发布版本
     *
     * @param templateModel
     * @param key
     * @return
     */
    ProcessDefinitionHolder getDefinitionByTemplate(ISysLbpmTemplateModel templateModel, String key);

    /**
     * <p>
     * 是否有流程实例
     * </p>
     */
    boolean haveProcessIntance(final String modelId);

    /**
     * 根据id加载流程对象
     * @param processId
     * @return
     */
    ProcessHolder load(String processId);

    /**
     * 根据流程实例加载流程对象
     * @param instance
     * @return
     */
    ProcessHolder load(ProcessInstance instance);

    /**
     * 根据业务对象加载流程对象
     * @param model
     * @return
     */
    ProcessHolder load(IBaseModel model);

    /**
     * 删除流程
     * @param fdId
     */
    void delete(String fdId);

    /**
     * 重启流程
     *
     * @param fdId 流程id
     * @param reason 重启原因
     * @throws Exception
     */
    void restart(String fdId, String reason) throws Exception;
}

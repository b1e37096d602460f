package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 流程定义的service服务<p/>
 */
public interface ProcessDefinitionService {

    /**
     * 解析输入的定义对象内容<p/>
     *
     * @param definition 定义封装对象，{@code xml}不能为空<br>
     * @return 定义对象信息，错误的内容
     */
    ProcessDefinitionInfo getProcessDefinitionInfo(ProcessDefinition definition);

    /**
     * 获得模板最新版本的的定义sky对象
     * 
     * @param modelTemplateId
     *            modelTemplateId
     * @return 如果不存在最新版本， 返回null
     */
    ProcessDefinitionInfo getLastDefinitionByModelTemplate(String modelTemplateId);

    /**
     * 获取模板最新版本的对象定义sky和对应的业务主文档之间关联的定义sky
     * 
     * @param definition
     *            绑定对象
     * @return 如果不存在最新版本， 返回null
     */
    ProcessDefinitionInfo getLastDefinitionByDefinition(LbpmProcessDefinition definition);

    /**
     * 通过实例对象，加载对应的定义对象<p/>
     * 
     * @param instance
     *            对象
     * @return null如果不存在
     */
    ProcessDefinitionInfo getDefinitionByInstance(ProcessInstance instance);

    /**
     * 通过实例对象，加载对应的定义对象<p/>
     * 
     * @param instanceId
     *            id
     * @return null如果不存在
     */
    ProcessDefinitionInfo getDefinitionByInstanceId(String instanceId);

    /**
     * 获取流程实例，组合，解析、更新 xml内容到对应的流程实例中<p/>
     * {@code instance.fdDefinition}字段不能为空<p/>
     * 
     * @param instanceId
     *            id
     * @param parameter
     *            修改对象
     */
    void updateDefinitionByInstanceId(String instanceId, ProcessDefinitionModifyParameter parameter);

    /**
     * 更新流程实例的定义内容<p/>
     * 如果{@code parameter.modifyType}的值是null，将直接返回
     *
     * @param instance
     *            需要更新的流程实例，{@code instance.fdDefinition}字段不能为空<br/>
     * @param parameter
     *            流程定义信息
     */
    void updateDefinitionByInstance(ProcessInstance instance, ProcessDefinitionModifyParameter parameter);

    // 替换人员
    void replaceProcessDefinitionPersonnel(PersonnelReplaceParamenter parameters);

    /**
     * Replaces the handlers of one node definition inside a single process instance.
     * replaceProcessDefinitionPersonnel instead works across every definition selected by the
     * parameter's scope. targetHandlers is the new handler list for the node identified by
     * nodeDefinitionId.
     */
    void replaceProcessInstanceNodeHandlers(ProcessInstance instance, String nodeDefinitionId, List<SysOrgElement> targetHandlers);

}

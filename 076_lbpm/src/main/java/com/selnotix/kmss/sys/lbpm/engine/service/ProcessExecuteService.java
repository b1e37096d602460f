package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * Entry point for running processes. start and restart create instances from a definition, load
 * wraps an existing instance in a ProcessInstanceInfo, execute and systemExecute advance it,
 * delete removes it. systemExecute records only the operation and reason, without operator
 * details.
 */
public interface ProcessExecuteService {

    /**
     * 启动一个流程实例，这个流程实例来源于一个定义对象<p/>
     *
     * @param definition 流程实例的定义对象<br/>
     * @param parameters      启动流程所需的参数<br/>
     */
    ProcessInstance start(ProcessDefinition definition, StartParameters parameters);

    /**
     * 取消原流程实例和其相关联的流程实例，然后启动一个新的流程实例<p/>
     */
    ProcessInstance restart(
            ProcessDefinition definition, StartParameters parameters);

    /**
     * 加载一个流程实例对象<p/>
     * 当流程异常时，同样返回一个对象
     *
     * @param instanceId
     *            流程实例的id<br>
     * @return 实例信息holder
     */
    ProcessInstanceInfo load(String instanceId);

    /**
     * 加载一个流程实例对象<p/>
     * 当流程异常时，同样返回一个对象
     * 
     * @param instance
     *            流程实例<br>
     * @return 实例信息holder
     */
    ProcessInstanceInfo load(ProcessInstance instance);

    /**
     * 执行流程<p/>
     * 
     * @param operationParameters
     *            流程流转的操作。<br />
     * @param executeParameters
     *            流程流转所需的参数。
     */
    void execute(OperationParameters operationParameters, ExecuteParameters executeParameters, ExternalModel model);

    /**
     * 系统执行动作，执行流程流转的操作（同execute一样，只记录操作和原因，不记录操作权限、操作人信息、代办主键）。<p/>
     * 
     * @param operationParameters
     *            流程流转的操作。<br />
     * @param executeParameters
     *            用户的参数。
     */
    void systemExecute(OperationParameters operationParameters, ExecuteParameters executeParameters);

    /**
     * 删除一个流程实例
     * @param instanceId 流程实例id，必须存在
     */
    void delete(String instanceId);

}

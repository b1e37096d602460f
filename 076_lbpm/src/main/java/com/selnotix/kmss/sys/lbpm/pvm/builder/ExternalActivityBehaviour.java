package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;

/**
 * 外部节点行为接口
 */
public interface ExternalActivityBehaviour extends ActivityBehaviour {

    /**
     * 根据TaskExecution的状态，退出节点
     * @param operationContext
     */
    void signal(TaskExecution operationContext, String signalName, BehaviourParameters addtionalParameters) throws Exception;

    /**
     * 中断执行流程
     * @param operationContext
     */
    void abandon(TaskExecution operationContext) throws Exception;

    /**
     * 追加特定的任务声明
     * @param register
     * @param addtionalParameters
     */
    void prepareStatement(TaskExecution register, String action, BehaviourParameters addtionalParameters) throws Exception;
}

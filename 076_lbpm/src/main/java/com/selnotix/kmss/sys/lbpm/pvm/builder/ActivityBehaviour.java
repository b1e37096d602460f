package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;

/**
 * 节点行为接口
 */
public interface ActivityBehaviour {
    /** 当前节点的执行方法 */
    void execute(TaskExecution operationContext) throws Exception;

}

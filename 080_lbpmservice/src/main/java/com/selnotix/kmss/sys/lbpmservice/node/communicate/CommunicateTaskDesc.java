/*
 * Task descriptor that reports communicate tasks as handler tasks and gives them no unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class CommunicateTaskDesc implements ITaskDesc {

    @Override
    public String getUniqueMark() {
        return null;
    }

    public boolean isHandler() {
        return true;
    }

}

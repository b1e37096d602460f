package com.selnotix.kmss.sys.lbpm.engine.manager.task;

/**
 * Descriptor kept on a task type through TaskType.setTaskDesc.
 */
public interface ITaskDesc {
    /**
     * 是否handler
     * @return
     */
    public boolean isHandler();

    /**
     * @Description: 返回唯一标识
     * @return
     */
    public String getUniqueMark();

}

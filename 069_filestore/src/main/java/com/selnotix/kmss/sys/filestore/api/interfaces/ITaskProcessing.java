/*
 * Worker contract: accepts files through addTask, reports free and active counts, and exposes its
 * task queue and converter.
 */
package com.selnotix.kmss.sys.filestore.api.interfaces;

public interface ITaskProcessing
{
    public void setTaskQueue(ITaskQueue queue);

    public ITaskQueue getTaskQueue();

    public Integer getCurrentFree();

    public Integer getCurrentActive();

    public void addTask(IKmssFile data);
    
    /**
     * 返回转换类
     * @return
     */
    public IFileConverter getFileConverter();

}

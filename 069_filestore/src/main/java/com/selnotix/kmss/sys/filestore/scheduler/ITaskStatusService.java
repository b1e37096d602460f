/*
 * Operations for reading conversion tasks that wait to be assigned, moving a task through the
 * assigned, begun, success and failure states, and storing viewer parameters per file; getRedoTask
 * returns tasks that were assigned but never got a later status update.
 */
package com.selnotix.kmss.sys.filestore.scheduler;

import java.util.List;
import java.util.Map;

/**
 * 任务状态改变
 * 
 */
public interface ITaskStatusService {
	public Map<String, Object> getUnassignedTask(int pageNo) throws Exception;//获取未分配的任务
	
	public List<ITask> getRedoTask() throws Exception; //获取分配后没有更新状态的任务
	
	public void setTaskAssigned(String id) throws Exception;//任务已分配

	public void setTaskBegin(String id) throws Exception;//执行任务

	public void setTaskSuccess(String id) throws Exception;//任务执行成功

	public void setTaskFailure(String id, String errorMsg) throws Exception;//任务执行失败
	
	public void setViewerParam(String fileId, String converterId,String viewerId,String viewerParam) throws Exception;//设置查看器参数
}

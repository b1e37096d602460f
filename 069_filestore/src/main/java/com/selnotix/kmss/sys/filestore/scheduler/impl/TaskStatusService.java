/*
 * Saves status changes of file-conversion queue entries and hands pending entries to the
 * scheduler. Each setTask method starts a transaction, loads the SysFileConvertQueue row by id,
 * sets a numeric status and a timestamp, and updates the row. It then adds a SysFileConvertLog row
 * with the same status and time, and either commits both or rolls back and rethrows. The queue
 * codes are 1 when assigned, 2 at start, 4 on success, and 3 or 5 on failure. getUnassignedTask
 * turns one page of queue rows into FileQueue tasks and looks up each file's full disk path with
 * HQL.
 */
package com.selnotix.kmss.sys.filestore.scheduler.impl;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertLog;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.model.SysFileViewerParam;
import com.selnotix.kmss.sys.filestore.scheduler.ITask;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertLogService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.service.ISysFileViewerParamService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.springframework.transaction.TransactionStatus;

/**
 * ITaskStatusService的扩展类
 *
 */
public class TaskStatusService implements ITaskStatusService {
	private static final Log logger = LogFactory.getLog(TaskStatusService.class);
	
	/**
	 * Besides loading and updating queue rows, this service's base DAO supplies the Hibernate
	 * session that getFileFullPath uses for its raw HQL query.
	 */
	private ISysFileConvertQueueService sysFileConvertQueueService;

	private ISysFileConvertLogService sysFileConvertLogService;
	
	private ISysFileViewerParamService sysFileViewerParamService;

	public ISysFileConvertQueueService getSysFileConvertQueueService() {
		return sysFileConvertQueueService;
	}

	public void setSysFileConvertQueueService(
			ISysFileConvertQueueService iSysFileConvertQueueService) {
		this.sysFileConvertQueueService = iSysFileConvertQueueService;
	}
	
	public void setSysFileConvertLogService(
			ISysFileConvertLogService sysFileConvertLogService) {
		this.sysFileConvertLogService = sysFileConvertLogService;
	}
	
	public ISysFileViewerParamService getSysFileViewerParamService() {
		return sysFileViewerParamService;
	}
	
	public void setSysFileViewerParamService(
			ISysFileViewerParamService sysFileViewerParamService) {
		this.sysFileViewerParamService = sysFileViewerParamService;
	}
	
	public ISysFileConvertLogService getSysFileConvertLogService() {
		return sysFileConvertLogService;
	}

	/**
	 * Sets the entry to assigned (status 1). One Date is shared by the queue update and the log
	 * row, so both record the same moment.
	 */
	@Override
	public void setTaskAssigned(String id) throws Exception {

		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Date assignedTime= new Date();
			SysFileConvertQueue queue = (SysFileConvertQueue) getSysFileConvertQueueService()
					.findByPrimaryKey(id);
			queue.setFdConvertStatus(1);
			queue.setFdStatusTime(assignedTime);
			getSysFileConvertQueueService().update(queue);
			
			// add log
			SysFileConvertLog convertLog=new SysFileConvertLog();
			convertLog.setFdQueueId(id);
			convertLog.setFdConvertKey(queue.getFdConverterKey());
			convertLog.setFdConvertStatus(1);
			convertLog.setFdStatusTime(assignedTime);
			getSysFileConvertLogService().add(convertLog);
			
			// The commit comes only after both the queue update and the log insert have succeeded,
			// so the status and its log entry are saved together.
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			// On any failure the transaction is rolled back and the exception is logged and
			// rethrown, so the caller sees the error.
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("setTaskAssigned", e);
			throw e;
		} 
	}

	/**
	 * Follows the same steps as setTaskAssigned, but sets status 2 when conversion starts; only
	 * the code differs.
	 */
	@Override
	public void setTaskBegin(String id) throws Exception {

		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Date beginTime = new Date();
			SysFileConvertQueue queue = (SysFileConvertQueue) getSysFileConvertQueueService()
					.findByPrimaryKey(id);
			queue.setFdConvertStatus(2);
			queue.setFdStatusTime(beginTime);
			getSysFileConvertQueueService().update(queue);
			
			// add log
			SysFileConvertLog convertLog=new SysFileConvertLog();
			convertLog.setFdQueueId(id);
			convertLog.setFdConvertKey(queue.getFdConverterKey());
			convertLog.setFdConvertStatus(2);
			convertLog.setFdStatusTime(beginTime);
			getSysFileConvertLogService().add(convertLog);
			
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("setTaskBegin", e);
			throw e;
		}
	}

	@Override
	public void setTaskSuccess(String id) throws Exception {
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Date sucessTime = new Date();
			SysFileConvertQueue queue = (SysFileConvertQueue) getSysFileConvertQueueService()
					.findByPrimaryKey(id);
			// Status 4 together with fdIsFinish true closes the entry.
			queue.setFdConvertStatus(4);
			queue.setFdStatusTime(sucessTime);
			queue.setFdIsFinish(true);
			// fdConvertNumber counts finished attempts; failures raise it as well, so an entry
			// that failed once (1) and then succeeds ends at 2.
			queue.setFdConvertNumber(queue.getFdConvertNumber()+1);
			getSysFileConvertQueueService().update(queue);
			
			// add log
			SysFileConvertLog convertLog=new SysFileConvertLog();
			convertLog.setFdQueueId(id);
			convertLog.setFdConvertKey(queue.getFdConverterKey());
			convertLog.setFdConvertStatus(4);
			convertLog.setFdStatusTime(sucessTime);
			getSysFileConvertLogService().add(convertLog);
			
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("setTaskSuccess", e);
			throw e;
		}
	}

	/**
	 * Closes the entry as failed and keeps msg in the log row. msg must not be null: contains
	 * would throw inside the try, which rolls back and rethrows.
	 */
	@Override
	public void setTaskFailure(String id, String msg) throws Exception {
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			Date failureTime = new Date();
			SysFileConvertQueue queue = (SysFileConvertQueue) getSysFileConvertQueueService()
					.findByPrimaryKey(id);
			// A message that contains the text com.aspose. sets queue status 5, and any other text
			// sets 3. For example, "java.io.IOException: disk full" gives 3.
			if(msg.contains("com.aspose.")) {
				queue.setFdConvertStatus(5);
			}else {
				queue.setFdConvertStatus(3);
			}
			queue.setFdStatusTime(failureTime);
			queue.setFdIsFinish(true);
			queue.setFdConvertNumber(queue.getFdConvertNumber()+1);
			getSysFileConvertQueueService().update(queue);
			
			
			
			// add log
			SysFileConvertLog convertLog=new SysFileConvertLog();
			convertLog.setFdQueueId(id);
			convertLog.setFdConvertKey(queue.getFdConverterKey());
			// The log row always stores 3, whichever failure code the queue row got; only the
			// message saved in fdStatusInfo shows which case occurred.
			convertLog.setFdConvertStatus(3);
			convertLog.setFdStatusTime(failureTime);
			convertLog.setFdStatusInfo(msg);
			getSysFileConvertLogService().add(convertLog);
			
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("setTaskFailure", e);
			throw e;
		}
	}

	/**
	 * 获取附件的路径
	 * @param fileId
	 * @return
	 * @throws Exception 
	 */
	private String getFileFullPath(String fileId) throws Exception {
		// The left join keeps files that have no catalog. For those, the query returns the stored
		// path alone with a null catalog id. Otherwise it returns the catalog path joined to the
		// file path, plus the catalog id.
		String hql="select case when f.fdCata.fdId is not null then CONCAT(f.fdCata.fdPath,f.fdFilePath) when f.fdCata.fdId is null then f.fdFilePath end, f.fdCata.fdId"+
				" from SysAttFile f left join f.fdCata where f.fdId=:fdId";
		String fileFullPath="";
		// This is called from inside getUnassignedTask's read transaction, on the queue service's
		// Hibernate session.
		Query query = getSysFileConvertQueueService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setString("fdId", fileId);
		List<Object[]> result = query.list();
		// When no SysAttFile row matches fileId, the result is an empty string; otherwise only the
		// first row is used.
		if(result!=null&&result.size()>0){
			Object[] filePath = result.get(0);
			// A catalog id means column 0 is already the full path. Without one, the path is
			// relative and gets the kmss.resource.path prefix with no separator added, so /data/
			// plus att/1.doc gives /data/att/1.doc.
			if(filePath[1]!=null){
				fileFullPath=filePath[0].toString();
			}else{
				fileFullPath=ResourceUtil.getKmssConfigString("kmss.resource.path")+filePath[0];
			}
		}
		return fileFullPath;
	}

	/**
	 * 保存查看器参数
	 * @param fileId
	 * @param converterId
	 * @param viewerId
	 * @param viewerParam
	 * @throws Exception 
	 */
	@Override
	public void setViewerParam(String fileId, String converterId,String viewerId,String viewerParam) throws Exception {
		// Inserts or updates the parameter keyed by converter key, file id and viewer key. The
		// query is built before the transaction starts.
		HQLInfo hqlInfo  =new HQLInfo();
		hqlInfo.setWhereBlock(" fdConverterKey=:fdConverterKey and fdFileId=:fdFileId and fdViewerKey=:fdViewerKey ");
		hqlInfo.setParameter("fdFileId", fileId);
		hqlInfo.setParameter("fdConverterKey", converterId);
		hqlInfo.setParameter("fdViewerKey", viewerId);
		// Only the matching rows are needed, so no count query is run.
		hqlInfo.setGetCount(false);
		
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			List<SysFileViewerParam> existParam = getSysFileViewerParamService().findList(hqlInfo);
			// The first row that matches the three keys gets its parameter replaced; if several
			// rows match, the others are left as they are. With no match, a new row holding all
			// four values is added.
			if(existParam!=null&&existParam.size()>0){
				SysFileViewerParam param = existParam.get(0);
				param.setFdParameter(viewerParam);
				getSysFileViewerParamService().update(param);
			}else{
				SysFileViewerParam param=new SysFileViewerParam();
				param.setFdConverterKey(converterId);
				param.setFdFileId(fileId);
				param.setFdViewerKey(viewerId);
				param.setFdParameter(viewerParam);
				
				getSysFileViewerParamService().add(param);
			}
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("setViewerParam", e);
			throw e;
		}
	}

	/**
	 * 获取未分配的任务
	 * @pageNo 分页的页数
	 */
	@Override
	public Map<String, Object> getUnassignedTask(int pageNo) throws Exception {
		// The result holds pageCount (the page's total) and listTask (the FileQueue tasks built
		// for page pageNo).
		Map<String,Object> resultMap = new HashMap<String,Object>();
		List<ITask> tasks = new ArrayList<ITask>();

		TransactionStatus status = TransactionUtils.beginNewReadTransaction();
		try {
			Page pageTask = getSysFileConvertQueueService().getUnassignedTask(pageNo);
			resultMap.put("pageCount", pageTask.getTotal());
			List<SysFileConvertQueue> list = pageTask.getList();
			for (int i = 0; i < list.size(); i++) {
				SysFileConvertQueue queue = list.get(i);
				// The encryption mode is read again for each row and falls back to "0" when the
				// setting is unset or empty.
				String encryptionMode = ResourceUtil.getKmssConfigString("sys.att.encryption.mode");
				// The queue row's fields go to FileQueue in constructor order. The file path is
				// set separately because it needs the extra HQL lookup.
				FileQueue task =  new FileQueue(queue.getFdId(), queue.getFdFileId(), queue.getFdAttMainId(),
						queue.getFdFileExtName(), queue.getFdConverterKey(), queue.getFdConverterParam(), 
						queue.getFdConvertNumber(), queue.getFdIsFinish(), queue.getFdConvertStatus(), 
						queue.getFdDispenser(), queue.getFdStatusTime(), queue.getFdCreateTime(),StringUtil.isNotNull(encryptionMode)?encryptionMode:"0");
				task.setFilePath(getFileFullPath(queue.getFdFileId()));
				tasks.add(task);
				
			}
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			// Unlike the setters, this method logs the error and does not rethrow. The caller
			// still gets a map: listTask holds the tasks built before the failure, and pageCount
			// is missing if the page query itself failed.
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("getUnassignedTask", e);
		}
		resultMap.put("listTask", tasks);
		return resultMap;
	}

	/**
	 * 未实现该功能
	 */
	@Override
	public List<ITask> getRedoTask() throws Exception{
		// Returns null, not an empty list, so any caller that iterates the result needs a null
		// check.
		return null;
	}
}

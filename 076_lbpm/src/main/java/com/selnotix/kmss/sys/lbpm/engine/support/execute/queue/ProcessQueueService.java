/*
 * Stores workflow operations as queue rows and runs them later, one row at a time. add gives a row
 * a time-based id and a distribute id, saves it, and after commit tells the business client's
 * worker about it. doTask loads a row, runs TaskRunner as the row's user, and TaskRunner executes
 * the stored operation and deletes the row in the same transaction. On failure doTask sends a
 * notification and rethrows, and in every case it writes a log and registers a rollback callback
 * that deletes the row in a new transaction. The query methods pick the lowest-id row per root
 * process, and the Quartz entry point re-notifies workers once per distribute id.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionRollBack;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueLog;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.ConvertAccessLockExceptionEventCallBack;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.InternalProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.ProcessExceptionNotifier;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class ProcessQueueService implements IProcessQueueService, ApplicationContextAware, InitializingBean, IEventMulticasterAware {
	
	private static final Logger logger = LoggerFactory.getLogger(ProcessQueueService.class);
	
	private ApplicationContext applicationContext;
	private IEventMulticaster multicaster;
	private AccessManager accessManager;
	private IBackgroundAuthService backgroundAuthService;
	private InternalErrorQueueTracker errorQueueTracker;
	/**
	 * Fetched from the application context on first use by getInternalProcessExecuteService, which
	 * is why afterPropertiesSet does not check it.
	 */
	private InternalProcessExecuteService internalProcessExecuteService;
	/**
	 * Defaults to ProcessQueueParamService until setQueueParamResolver replaces it;
	 * afterPropertiesSet rejects a null value.
	 */
	private ProcessQueueParamResolver queueParamResolver = new ProcessQueueParamService();
	private DistributeLoader distributeLoader;
	/**
	 * Built by setDataSource and used only by the Quartz scan in run.
	 */
	private JdbcOperations jdbcTemplate;
	/**
	 * Used by TaskRunner and the HQL queries; the error path in doTask looks up its own
	 * "KmssBaseDao" bean into a local of the same name.
	 */
	private IBaseDao baseDao;
	
	@Override
	public void add(final LbpmQueue task) {
		
		// If the database time cannot be read, only a warning is logged and the task keeps
		// whatever id it already had.
		try{
			Date d = DbUtils.getDbTime();
			// The id carries its creation time, which doLog reads back with getIDCreateTime, and
			// getEarliestTask orders on this id.
			task.setFdId(IDGenerator.generateID(d));
		}catch(Exception e){
			logger.warn("获取数据库时间失败", e);
		}

		// Any failure while choosing a distribute id falls back to "default", so the save below
		// still runs.
		try{
			if(distributeLoader.getBusinessClient() != null){
				task.setFdDistributeId(distributeLoader.getBusinessClient().getDistributeId(task));
			}else{
				task.setFdDistributeId("default");
				if(logger.isDebugEnabled()){
					logger.warn("业务客户端没有启动");
				}
			}
		}catch(Exception ex){
			task.setFdDistributeId("default");
			logger.error("", ex);
		}
		
		// The worker is notified from a commit callback, so it hears about the row only after the
		// inserting transaction has committed; without a business client no notification is
		// scheduled.
		accessManager.save(task);
		if(distributeLoader.getBusinessClient() != null){
			final LbpmQueue queue = task;
			multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack( ) {
					@Override
					public void execute(ApplicationEvent event) throws Throwable {
						// The business client is looked up again when the commit event fires, not
						// captured at add time.
						distributeLoader.getBusinessClient().notifyWorker(queue);
					}
				});
		}
		// Registered on every add, whether or not a business client exists.
		ConvertAccessLockExceptionEventCallBack.attatchEvent(multicaster);
	}

	@Override
	public void delete(String id) {
		// Deleting a missing id does nothing, so the rollback callback may call this for a row
		// that is already gone.
		LbpmQueue task = accessManager.get(LbpmQueue.class, id, true);
		if(task != null){
			accessManager.delete(task);
		}
	}

	@Override
	public int getCount() {
		// The cast picks the findCount overload that takes a Map.
		return accessManager.findCount("LbpmQueue.findCount", (Map)null);
	}

	@Override
	public int getCount(String distributeId) {
		return accessManager.findCount("LbpmQueue.findCountByDistributeId", distributeId);
	}

	
	@Override
	public void doTask(String taskId) {
		// A missing row is taken as already done, because TaskRunner and the rollback callback
		// both delete rows; the call returns without error.
		LbpmQueue queue = accessManager.get(LbpmQueue.class, taskId, true);
		if (queue == null) {
			logger.warn(new StringBuilder("任务[").append(taskId).append("]已经执行").toString());
			return;
		}
		try {
			// start and stop bracket the run, and the track returned by stop in the finally block
			// feeds the log and the rollback callback.
			ProcessQueueTaskTrack.start(queue);
			// An empty user id throws IllegalArgumentException, which the catch below turns into a
			// notification attempt and a WorkflowRuntimeException.
			Assert.hasLength(queue.getFdUserId(), "切换的用户不能为空");
			// switchUserById runs TaskRunner.run with this queue row as its parameter, under the
			// row's user.
			backgroundAuthService
					.switchUserById(queue.getFdUserId(),
							new TaskRunner(), queue);
			ProcessQueueTaskTrack.successQueueCnt.getAndIncrement();
		}
		// 给特权人发消息，内容是当前异常流程
		catch (Exception e) {
			ProcessQueueTaskTrack.failQueueCnt.getAndIncrement();
			ProcessQueueTaskTrack.logException(e);
			// Workflow exceptions pass through unchanged and send no notification; only other
			// exceptions reach the notification code.
			if (e instanceof WorkflowRuntimeException) {
				throw (WorkflowRuntimeException) e;
			}
			// The process is loaded outside the inner try, but reading its model fields happens
			// inside it, so a missing process ends in the error log there rather than escaping.
			LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class,
					queue.getFdProcessId(), true);
			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			try {
				IBaseModel mainModel = baseDao.findByPrimaryKey(
						lbpmProcess.getFdModelId(),
						lbpmProcess.getFdModelName(), false);
				if (mainModel == null) {
					//业务文档已不存在，不发通知，直接抛出
					throw new WorkflowRuntimeException(e);
				}
				ExceptionNotifyContext exceptionNotifyContext = new ExceptionNotifyContext(
						new NotifyMessageKey(
								"sys-lbpm-engine:lbpmProcess.notify.processe.executeerror.exception"),
						lbpmProcess, mainModel);
				Map<String, NotifyTextHolder> replaceMap = exceptionNotifyContext
						.getNotifyMessageKey().getReplaceHolderMap();
				// The document subject is added only when the key already has placeholders and
				// lacks "docSubject"; a main model that is not an IDocSubjectModel makes the cast
				// throw, and the handler below logs it.
				if (replaceMap != null && !replaceMap.isEmpty()
						&& !replaceMap.containsKey("docSubject")
						&& mainModel != null) {
					IDocSubjectModel mainModelDoc = (IDocSubjectModel) mainModel;
					replaceMap.put("docSubject", new NotifyTextHolder(
							mainModelDoc.getDocSubject(),
							"$mainModel.docSubject$", new Object[] { mainModel }));
				}
				ProcessExceptionNotifier processNotify = (ProcessExceptionNotifier) SpringBeanUtil
						.getBean("lbpmProcessExceptionNotifier");
				processNotify.sendNotify(e, exceptionNotifyContext);
			} catch (Exception e1) {
				logger.error(
						new StringBuilder().append("发送特权人通知异常，流程ID为：").append(
								queue.getFdProcessId()).toString(), e1);
			}
			// Whatever happened with the notification, the caller receives a
			// WorkflowRuntimeException that wraps the original exception.
			throw new WorkflowRuntimeException(e);
		} finally {
			// Runs after success and failure alike, so every attempt is logged and gets a rollback
			// callback.
			ProcessQueueTaskTrack track = ProcessQueueTaskTrack.stop();
			onDoTaskFinally(queue, track);
		}
	}

	private void onDoTaskFinally(LbpmQueue queue, ProcessQueueTaskTrack track) {
		doLog(queue, track);
		// If the surrounding transaction rolls back, TaskRunner's delete is undone with it, so
		// this callback removes the row again in a transaction of its own.
		multicaster.attatchEvent(new EventOfTransactionRollBack(""),
			new DoTaskQueueExceptionCallBack(queue.getFdId(), track));
	}
	/**
	 * 记录流程队列日志
	 */
	private void doLog(LbpmQueue lbpmQueue, ProcessQueueTaskTrack track) {
		try {
			// Logging happens only when the flag is exactly "true", and any failure here is logged
			// and swallowed so it cannot change the task's outcome.
			if("true".equals(new LbpmBaseInfo().getIsQueueLogEnalbed())) {
				LbpmQueueLog lbpmQueueLog = new LbpmQueueLog();
				lbpmQueueLog.setFdProcessId(lbpmQueue.getFdProcessId());
				lbpmQueueLog.setFdTaskId(lbpmQueue.getFdTaskId());
				lbpmQueueLog.setFdTaskType(lbpmQueue.getFdActivityType());
				lbpmQueueLog.setFdQueueTime(IDGenerator.getIDCreateTime(lbpmQueue.getFdId()));
				lbpmQueueLog.setFdStartTime(track.getStartTime());
				lbpmQueueLog.setFdStopTime(track.getStopTime());
				// Example: a start at 10:00:00.000 and a stop at 10:00:01.250 give 1250 ms.
				lbpmQueueLog.setFdDurationInMillis(track.getStopTime().getTime() - track.getStartTime().getTime());
				lbpmQueueLog.setFdServerId(SysClusterParameter.getInstance().getLocalServer().getFdKey());
				// A track that recorded no exception counts as a success.
				lbpmQueueLog.setFdIsSucc(track.getException() == null);
				accessManager.save(lbpmQueueLog);
			}
		} catch (Exception ex) {
			logger.error("记录流程队列日志失败", ex);
		}
	}
	
	/**
	 * Runs on rollback of the transaction that ran doTask and holds the id and track of that
	 * attempt.
	 */
	private class DoTaskQueueExceptionCallBack implements IEventCallBack {
		
		private String taskId;
		private ProcessQueueTaskTrack track;
		
		public DoTaskQueueExceptionCallBack(String taskId, ProcessQueueTaskTrack track) {
			this.taskId = taskId;
			this.track = track;
		}
		
		@Override
		public void execute(ApplicationEvent event) throws Throwable {
			TransactionStatus transactionStatus = null;
			try {
				// A new transaction is needed because the one that fired this event is being
				// rolled back.
				transactionStatus = TransactionUtils.beginNewTransaction();
				delete(taskId);
				TransactionUtils.commit(transactionStatus);
			} catch (Exception e) {
				if (transactionStatus != null) {
					try {
						TransactionUtils.rollback(transactionStatus);
					} catch (Exception ex) {
						logger.debug("", ex);
					}
				}
				logger.error("删除流程队列失败！", e);
				// A failed delete is rethrown, and then the error-queue step below is skipped.
				throw e;
			}
			try {
				// The track decides whether a failed task is moved to the error queue, in a new
				// transaction too. A failure there is only logged, because the queue row is already gone.
				if(track.isExceptionRetry()) {
					TransactionUtils.doInNewTransaction(() -> errorQueueTracker.handle(track));
				}
			} catch (Exception e) {
				logger.error("流程队列转移错误队列失败！", e);
			}
		}
	}

 
	/* ↓ 工具类 ↓ */

	private class TaskRunner implements Runner {
		@SuppressWarnings({ "rawtypes" })
		@Override
		public Object run(Object param) throws Exception {
			// The parameter is the LbpmQueue that doTask passed to switchUserById.
			LbpmQueue lbpmQueue = (LbpmQueue) param;
			LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class, lbpmQueue.getFdProcessId(), true);
			// When the process no longer exists, only a warning is logged, but the row is still
			// deleted below.
			if (lbpmProcess != null) {
				String parameter = lbpmQueue.getFdParameter();
				if(logger.isDebugEnabled()){
					logger.debug(new StringBuilder("操作参数：").append(parameter).toString());
				}
				OperationParameters operationParams = null;
				ExternalModel external = null;
				try {
					// A parse failure is logged with the raw parameter text and rethrown, so
					// doTask handles it like any other failure.
					Map<ProcessQueueParamResolver.ParamKey, Object> parameters = queueParamResolver.resolveParameter(parameter);
					operationParams = (OperationParameters) parameters.get(ProcessQueueParamResolver.ParamKey.OPERAIONPARAM);
					external = (ExternalModel) parameters.get(ProcessQueueParamResolver.ParamKey.EXTERNALMODEL);
				} catch (Exception ex) {
					logger.error(new StringBuilder().append(
							"队列参数反序列化").append(" - parse queue json parameter error: ")
							.append(parameter).append(" -> ").toString(), ex);
					throw ex;
				}
				
				/**
				 * 由于各个应用系统的服务器时间之间可能存在差异，
				 * 所以工作流本地审批记录的创建时间应当以真正进行队列处理的时刻为准，
				 * 而不是提交操作的时刻
				 */
				if(lbpmQueue.getFdCreateTime() != null 
						&& lbpmQueue.getFdCreateTime() > System.currentTimeMillis()
							&& operationParams.getParameterJson().has("auditNoteFdId")){
					// This branch runs only when the row's creation time in milliseconds is later
					// than this server's clock. Example: created at 1,000,500 while the local
					// clock reads 1,000,000, so the audit note's time is reset to now.
					String auditNoteFdId = operationParams.getParameterJson().getString("auditNoteFdId");
					if(StringUtil.isNotNull(auditNoteFdId)){
						LbpmAuditNote note = accessManager.get(LbpmAuditNote.class, auditNoteFdId, true);
						if(note != null){
							logger.debug(new StringBuilder("因服务器时间之间存在差异，")
								.append("审批记录[").append(auditNoteFdId).append("]的创建时间(")
								.append(note.getFdCreateTime()).append(")")
								.append("被调整为队列调度开始之际的时间")
								.toString());
							note.setFdCreateTime(new Date());
						}
					}
				}
				// The main document is loaded through the injected baseDao and handed to the
				// execute service inside ExecuteParameters.
				IBaseModel mainModel  = baseDao.findByPrimaryKey(lbpmProcess
						.getFdModelId(), lbpmProcess.getFdModelName(), false);
				getInternalProcessExecuteService().doExecute(operationParams, new ExecuteParameters(mainModel), external);
			}else{
				logger.warn(new StringBuilder("流程实例[").append(lbpmQueue.getFdProcessId()).append("]已经删除").toString());
			}
			// The row is deleted in the same transaction as the execution, so a commit removes it
			// and a rollback restores it. Flush then clear sends pending SQL and empties the
			// session before returning.
			accessManager.delete(lbpmQueue);
			baseDao.flushHibernateSession();
			baseDao.clearHibernateSession();
			return null;
		}
		
	}

	@Override
	public List<QueueHolder> getEarliestTasks(int total, String distributeId) {
		// Grouping by root process yields one row per root, holding the smallest pending id, so a
		// root never has more than one task in a single result.
		StringBuffer buff = new StringBuffer();
		buff.append(
				"select distinct q.fdRootProcessId, min(q.fdId) from LbpmQueue q ")
				.append("where q.fdDistributeId = :distributeId").
				append(" group by q.fdRootProcessId");
		Session session = baseDao.getHibernateSession();
		Query query = session
					.createQuery(buff.toString());
		query.setParameter("distributeId", distributeId);
		return getEarliestTasks(query, total);
	}
	
	@SuppressWarnings("unchecked")
	private List<QueueHolder> getEarliestTasks(Query query, int total){
		query.setFirstResult(0);
		// A total of zero or below is treated as a limit of 100 rows.
		query.setMaxResults(total > 0 ? total : 100);
		List<?> results = query.list();
		List<QueueHolder> tasks = new ArrayList<QueueHolder>();
		// Returns an empty list, never null, when nothing matches.
		if(!CollectionUtils.isEmpty(results)) {
			for(Object result : results) {
				// Each row is an array of the root process id followed by the smallest queue id.
				Object[] infos = (Object[])result;
				tasks.add(new QueueHolder((String)infos[0], (String)infos[1]));
			}
			return tasks;
		}else{
			return tasks;
		}
	}

	@Override
	public LbpmQueue getEarliestTask(String rootProcessId) throws Exception {
		// A null root id throws IllegalArgumentException before any query runs.
		Assert.notNull(rootProcessId, "根流程事件ID不能为空");
		StringBuffer buff = new StringBuffer();
		buff.append("select q from LbpmQueue q where q.fdRootProcessId = :rootId ")
			.append("order by q.fdId");
		Session session = baseDao.getHibernateSession();
		Query query = session
					.createQuery(buff.toString());
		query.setParameter("rootId", rootProcessId);
		query.setFirstResult(0);
		// Sorting by id and keeping one row returns the lowest-id row for the root, or null when
		// it has none.
		query.setMaxResults(1);
		List<?> results = query.list();
		if(!CollectionUtils.isEmpty(results)){
			return (LbpmQueue)results.get(0);
		}else{
			return null;
		}
	}
	
	@Override
	public void run(SysQuartzJobContext jobContext) {
		try {
			// Scans every queue row and reports failures only through the job context; nothing is
			// rethrown to the scheduler.
			jdbcTemplate.query(getSqlForQuery(),
					new ResultSetExtractor() {
						@Override
						public Object extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							List<String> haveNotified = new ArrayList<String>();
							while(rs.next()){
                                //每个分发ID只通知一次
								String distributeId = rs.getString("distributeId");
								// Only the first row seen for each distribute id is sent. Example:
								// rows (a,d1), (b,d1), (c,d2) give notifications for a and c, and
								// the SQL has no ordering, so the database decides which row comes
								// first.
								if(!haveNotified.contains(distributeId)){
									haveNotified.add(distributeId);
									distributeLoader.getBusinessClient()
									.notifyWorker(getQueueFromResult(rs));
                                    
								}
							}
							return null;
						}
					}
				);
			jobContext.logMessage("流程队列任务激活成功！");
		} catch (Exception e) {
			jobContext.logError("流程队列任务激活失败！", e);
		}
	}
	
	/**
	 * Only id, process id and distribute id are filled in; every other field stays unset.
	 */
	private LbpmQueue getQueueFromResult(ResultSet rs) throws SQLException{
		LbpmQueue queue = new LbpmQueue();
		queue.setFdId(rs.getString("id"));
		queue.setFdProcessId(rs.getString("processId"));
		queue.setFdDistributeId(rs.getString("distributeId"));
		return queue;
	}
	
	private String getSqlForQuery(){
		StringBuffer buff = new StringBuffer();
		// The column aliases must match the names read in getQueueFromResult.
		buff.append("select q.fd_id id, q.fd_process_id processId, q.fd_distribute_id distributeId from lbpm_queue q");
		return buff.toString();
	}

	
	@Override
	public List<String> getRootProcessIds(List<String> distributeIds) {
		// Returns each root process id that has rows under any of the given distribute ids, or an
		// empty list.
		List<String> results = new ArrayList<String>();
		StringBuffer buff = new StringBuffer();
		buff.append(
				"select distinct q.fdRootProcessId from LbpmQueue q ")
				.append("where q.fdDistributeId in (:distributeIds)");
		Session session = baseDao.getHibernateSession();
		Query query = session
					.createQuery(buff.toString());
		query.setParameterList("distributeIds", distributeIds);
		List<?> resultsForQuery = query.list();
		if(!CollectionUtils.isEmpty(resultsForQuery)) {
			for(Object id : resultsForQuery){
				results.add((String)id);
			}
			return results;
		}else{
			return results;
		}
	}

	@Override
	public List<String> getInvalidDistributeIds(List<String> distributeIds) {
		// Returns the distribute ids found in the queue but not in the given list. Example: queue
		// ids default, d1 and d2 with list [d1] give default and d2.
		List<String> results = new ArrayList<String>();
		StringBuffer buff = new StringBuffer();
		buff.append(
				"select distinct q.fdDistributeId from LbpmQueue q ")
				.append("where q.fdDistributeId not in (:distributeIds)");
		Session session = baseDao.getHibernateSession();
		Query query = session
					.createQuery(buff.toString());
		query.setParameterList("distributeIds", distributeIds);
		List<?> resultsForQuery = query.list();
		if(!CollectionUtils.isEmpty(resultsForQuery)) {
			for(Object id : resultsForQuery){
				results.add((String)id);
			}
			return results;
		}else{
			return results;
		}
	}
	
	@Override
	public List<QueueHolder> getEarliestTasks(int total, List<String> distributeIds) {
		StringBuffer buff = new StringBuffer();
		buff.append(
				"select distinct q.fdRootProcessId, min(q.fdId) from LbpmQueue q ")
				.append("where q.fdDistributeId in (:distributeIds)").
				append(" group by q.fdRootProcessId");
		Session session = baseDao.getHibernateSession();
		Query query = session
					.createQuery(buff.toString());
		query.setParameterList("distributeIds", distributeIds);
		return getEarliestTasks(query, total);
	}

	@Override
	public ProcessQueueParamResolver getParamResolver() {
		return this.queueParamResolver;
	}

	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Checks every collaborator except the execute service, which is looked up lazily.
		Assert.notNull(applicationContext);
		Assert.notNull(multicaster);
		Assert.notNull(accessManager);
		Assert.notNull(backgroundAuthService);
		Assert.notNull(errorQueueTracker);
		Assert.notNull(queueParamResolver);
		Assert.notNull(distributeLoader);
		Assert.notNull(jdbcTemplate);
		Assert.notNull(baseDao);
	}

	/**
	 * @return the internalProcessExecuteService
	 */
	public InternalProcessExecuteService getInternalProcessExecuteService() {
		// The first call stores the "lbpmProcessExecuteService" bean and later calls reuse it.
		if(internalProcessExecuteService == null){
			internalProcessExecuteService = (InternalProcessExecuteService)applicationContext.getBean(
					"lbpmProcessExecuteService");
		}
		return internalProcessExecuteService;
	}

    /* ↓ setter ↓ */
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setErrorQueueTracker(InternalErrorQueueTracker errorQueueTracker) {
		this.errorQueueTracker = errorQueueTracker;
	}

	/**
	 * @param queueParamResolver the queueParamResolver to set
	 */
	public void setQueueParamResolver(ProcessQueueParamResolver queueParamResolver) {
		this.queueParamResolver = queueParamResolver;
	}

	
	public void setDistributeLoader(DistributeLoader distributeLoader) {
		this.distributeLoader = distributeLoader;
	}
	
	public void setDataSource(DataSource dataSource) {
		// Each call replaces the template with a new one for the given data source.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	
	
}

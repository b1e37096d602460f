/*
 * Queues business-triggered modeling tasks and runs each one when a cluster dispatcher asks for
 * it. add stores a queue row and, once the surrounding transaction commits, calls active, which
 * sends an empty message to the dispatcher named "modelingQueueExecuteDispatcher". doExecute takes
 * one id through separate new transactions: it first removes the row under a row lock, then saves
 * an error copy, then runs the named executor bean as the task's user, and finally replaces the
 * error copy with the outcome and writes a log row. getCount and getModelingQueueIds let callers
 * size and page the queue, and run lets a scheduled job trigger activation.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.modeling.main.interfaces.IModelingExecutor;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueError;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueLog;
import com.selnotix.kmss.sys.modeling.main.queue.service.IModelingQueueExecuteService;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueErrorService;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueLogService;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.util.Assert;

public class ModelingQueueExecuteServiceImp implements IModelingQueueExecuteService, InitializingBean, IEventMulticasterAware  {

	private static final Logger logger = LoggerFactory.getLogger(ModelingQueueExecuteServiceImp.class);

	private ISysModelingQueueService sysModelingQueueService = null;

	public void setSysModelingQueueService(
			ISysModelingQueueService sysModelingQueueService) {
		this.sysModelingQueueService = sysModelingQueueService;
	}

	private ISysModelingQueueErrorService sysModelingQueueErrorService = null;

	public void setSysModelingQueueErrorService(
			ISysModelingQueueErrorService sysModelingQueueErrorService) {
		this.sysModelingQueueErrorService = sysModelingQueueErrorService;
	}

	private ISysModelingQueueLogService sysModelingQueueLogService = null;

	private IBackgroundAuthService backgroundAuthService;
	private IEventMulticaster multicaster;


	public void setSysModelingQueueLogService(ISysModelingQueueLogService sysModelingQueueLogService) {
		this.sysModelingQueueLogService = sysModelingQueueLogService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	@Override
    public void afterPropertiesSet() throws Exception {
		// Bean startup fails if any of these four setter-injected services is missing; the
		// multicaster arrives separately through setEventMulticaster.
		Assert.notNull(sysModelingQueueService);
		Assert.notNull(sysModelingQueueErrorService);
		Assert.notNull(backgroundAuthService);
		Assert.notNull(sysModelingQueueLogService);
	}

	@Override
    public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}
	//检查队列广播激活执行逻辑
	@Override
    public void active() {
		if (logger.isDebugEnabled()) {
			logger.debug("开始激活业务触发执行队列任务...");
		}
		DispatcherCenter dc = DispatcherCenter.getInstance();
		try {
			// When the dispatcher lives on another node, a count query avoids a useless cluster
			// message if nothing is queued; locally the message is always sent. Because getCount
			// returns 0 on failure, a failed count also suppresses the remote send.
			if (!dc.isRunOnLocal("modelingQueueExecuteDispatcher")) {
				if (getCount() == 0) {
					return;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("执行远程调度");
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("执行本地调度");
				}
			}
		} catch (Exception e) {
			logger.error("计算业务触发执行队列任务失败", e);
			throw new KmssRuntimeException(e);
		}
		try {
			dc.sendToDispatcher(new SimpleMessage(),
					"modelingQueueExecuteDispatcher");
		} catch (Exception e) {
			logger.error("激活业务触发执行队列任务失败", e);
			throw new KmssRuntimeException(e);
		}
	}

	@Override
    public void add(SysModelingQueue modelingQueue) {
		try {
			// The id is built from database time. If that lookup fails, only a warning is logged,
			// so neither the id nor the default user is set here.
			Date d = DbUtils.getDbTime();
			modelingQueue.setFdId(IDGenerator.generateID(d));
			if (StringUtil.isNull(modelingQueue.getFdUserId())) {
				// This user id is the one doExecute later switches to before running the executor.
				modelingQueue.setFdUserId(UserUtil.getKMSSUser().getUserId());
			}
		} catch (Exception e) {
			logger.warn("获取数据库时间失败", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("业务触发执行任务队列JSON:")
				.append(modelingQueue.getFdJson()).toString());
		}
		try {
			// An insert failure is rethrown before any commit callback is attached, so nothing is
			// activated for a row that was never stored.
			sysModelingQueueService.add(modelingQueue);
		} catch (Exception e) {
			logger.error("业务触发执行任务入队列失败", e);
			throw new KmssRuntimeException(e);
		}
		//事务通知后激活队列执行
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack() {
			@Override
            public void execute(ApplicationEvent event) throws Throwable {
				// Activation is deferred to the commit event, when the inserted row has been
				// committed.
				active();
			}
		});
	}

	@Override
    public void doExecute(final String fdId) {
		String nexMsg = null;
		// A one-element array lets the anonymous transaction actions hand back the polled row,
		// since captured locals must be effectively final.
		final SysModelingQueue[] sysModelingQueue = new SysModelingQueue[1];
		try {
			// The lock and delete are committed in their own transaction before the executor runs.
			// A failure here is only logged and leaves the slot null, so the method returns early.
			TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {

				@Override
				public void doAction() {
					try {
						sysModelingQueue[0] = pollById(fdId);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

			});
		} catch (Exception ex) {
			//不接着抛错
			logger.error(new StringBuilder(
					"业务触发执行队列任务执行报错，队列id：").append(fdId)
					.toString(), ex);
		}
		ModelingException nexn = null;
		try {
			// Null means the row was already taken or never existed. For example, if two nodes
			// poll the same id, the second waits on the UPGRADE lock and then finds the deleted
			// row gone. The finally block still runs, but it adds no error record and doLog
			// ignores a null queue.
			if (sysModelingQueue[0] == null) {
				return;
			}
			// The error copy is stored and committed before execution, so the task survives as an
			// error record if execution never completes. A failure here is caught below as an
			// Exception, and the finally block writes the error again with that message.
			TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {

				@Override
				public void doAction() {
					try {
						sysModelingQueueErrorService.addFromQueue(sysModelingQueue[0]);
					} catch (Exception e) {
						logger.error(new StringBuilder(
								"业务触发执行队列任务执行报错，队列id：").append(fdId)
								.toString(), e);
						throw new RuntimeException(e);
					}
				}

			});
			// The executor is a Spring bean looked up by the name in fdExecutor, and it runs under
			// the queue's stored user id.
			backgroundAuthService.switchUserById(
					sysModelingQueue[0].getFdUserId(), new Runner() {
						@Override
                        public Object run(Object parameter) throws Exception {
							SysModelingQueue sysModelingQueue = (SysModelingQueue) parameter;
							IModelingExecutor modelingExecutor = (IModelingExecutor) SpringBeanUtil
									.getBean(sysModelingQueue.getFdExecutor());
							modelingExecutor.execute(sysModelingQueue);
							return null;
						}
					}, sysModelingQueue[0]);
		} catch (final ModelingException nex) {
			nexn = nex;
			nexMsg = nex.getMessage();
			logger.error("业务触发执行发生错误", nex);
		} catch (Exception ex) {
			// toString keeps the exception class name. For example, an IllegalStateException("x")
			// becomes "java.lang.IllegalStateException: x", which becomes the stored error text,
			// and the log flag is false.
			nexMsg = ex.toString();
			logger.error("业务触发执行发生错误", ex);
		} catch (Throwable ex) {
			nexMsg = ex.toString();
			logger.error("业务触发执行发生错误", ex);
		} finally {
			// A ModelingException sets both; any other failure sets only the message, and the
			// error record is kept with that message and the log entry records it.
			final ModelingException finalNexn = nexn;
			final String finalNexMsg = nexMsg;
			try {
				TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {

					@Override
					public void doAction() {
						try {
							//不管执行成功与否，都删除错误记录
							if (ModelUtil.isModelMerge(SysModelingQueueError.class.getName(), fdId)) {
								sysModelingQueueErrorService.delete(fdId);
							}
							if (finalNexn != null || finalNexMsg != null) {
								sysModelingQueueErrorService.addFromQueue(sysModelingQueue[0], finalNexMsg);
							}
							doLog(sysModelingQueue[0],finalNexMsg);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}

				});
			} catch (Exception e) {
				// This transaction has rolled back, so a log with a fixed message is written
				// outside it. The error copy saved before execution is left as it was.
				doLog(sysModelingQueue[0],"队列处理后，更新出错");
				logger.error("队列处理后，更新出错", e);
			}
		}
	}

	/**
	 * Writes one log row per processed task and records the local cluster server key. Its own
	 * failures are only logged, so logging never breaks the caller.
	 */
	private void doLog(SysModelingQueue sysModelingQueue, String msgError) {
		if (sysModelingQueue == null) {
			return;
		}
		try {
			SysModelingQueueLog sysModelingQueueLog = new SysModelingQueueLog();
			sysModelingQueueLog.setFdModelId(sysModelingQueue.getFdModelId());
			sysModelingQueueLog.setFdModelName(sysModelingQueue.getFdModelName());
			sysModelingQueueLog.setFdType(sysModelingQueue.getFdType());
			sysModelingQueueLog.setFdServerId(
					SysClusterParameter.getInstance().getLocalServer().getFdKey());
			sysModelingQueueLog.setDocCreateTime(DbUtils.getDbTime());
			sysModelingQueueLog.setFdUserId(sysModelingQueue.getFdUserId());
			sysModelingQueueLog.setFdErrorMsg(msgError);
			// The flag is true only when no error message was given, so it marks success.
			sysModelingQueueLog.setFdFlag(StringUtil.isNull(msgError));
			this.sysModelingQueueLogService.add(sysModelingQueueLog);
		} catch (Exception ex) {
			logger.error("记录业务触发执行队列日志失败", ex);
		}
	}

	private SysModelingQueue pollById(String id)
			throws Exception {
		// The locking read and delete need an open transaction, which doExecute provides through
		// doInNewTransaction.
		Session session = sysModelingQueueService.getBaseDao()
				.getHibernateSession();
		SysModelingQueue sysModelingQueue = session.get(
				SysModelingQueue.class, id, LockMode.UPGRADE);
		if (sysModelingQueue != null) {
			// fdJson is initialized before the row is deleted, while the session is still open.
			Hibernate.initialize(sysModelingQueue.getFdJson());
			session.delete(sysModelingQueue);
		}
		if (sysModelingQueue != null && logger.isDebugEnabled()) {
			logger.debug(new StringBuilder(
					"业务触发执行队列任务[").append(id).append("]开始执行，")
					.append("执行者：").append(sysModelingQueue.getFdExecutor())
					.toString());
			logger.debug(new StringBuilder(
					"业务触发执行队列JSON[")
					.append(sysModelingQueue.getFdJson()).toString());
		}
		return sysModelingQueue;
	}

	@Override
    public int getCount() {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(fdId)");
			List<?> countList = sysModelingQueueService
					.findValue(hqlInfo);
			// A count query yields a single row whose first value is the number. Errors fall
			// through to return 0.
			int n = ((Number) countList.get(0)).intValue();
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(
						"获取业务触发执行任务队列数量 [").append(n)
						.append("]").toString());
			}
			return n;
		} catch (Exception e) {
			logger.error("获取业务触发执行任务队列数量时发生错误", e);
			return 0;
		}
	}

	@Override
    public List<String> getModelingQueueIds(int pageNo, int pageSize) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysModelingQueue.fdId");
		hqlInfo.setOrderBy("sysModelingQueue.fdId asc");
		// Passing Integer.MAX_VALUE as the page size turns paging off, so every id comes back in
		// ascending order.
		if (pageSize != Integer.MAX_VALUE) {
			hqlInfo.setPageNo(pageNo);
			hqlInfo.setRowSize(pageSize);
		}
		// The authorization check is switched off and findPage is asked not to compute a total
		// count. On failure an empty list is returned.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		hqlInfo.setGetCount(false);
		try {
			Page page = sysModelingQueueService.findPage(hqlInfo);
			return page.getList();
		} catch (Exception e) {
			logger.error("获取业务触发执行任务队列列表时发生错误", e);
			return new ArrayList<>();
		}
	}

	@Override
    public void run(SysQuartzJobContext jobContext) {
		try {
			active();
			jobContext.logMessage("业务触发执行队列任务激活成功！");
		} catch (Exception e) {
			jobContext.logError("业务触发执行队列任务激活失败！", e);
		}
	}

}

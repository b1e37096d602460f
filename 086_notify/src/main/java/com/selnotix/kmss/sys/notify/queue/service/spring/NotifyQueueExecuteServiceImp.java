package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.notify.interfaces.INotifyExecutor;
import com.selnotix.kmss.sys.notify.interfaces.NotifyException;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueueError;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueErrorService;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueService;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.Assert;

public class NotifyQueueExecuteServiceImp implements INotifyQueueExecuteService, InitializingBean,IEventMulticasterAware{
	private static final Log logger = LogFactory.getLog(NotifyQueueExecuteServiceImp.class);

	private ISysNotifyQueueService sysNotifyQueueService = null;

	public void setSysNotifyQueueService(ISysNotifyQueueService sysNotifyQueueService) {
		this.sysNotifyQueueService = sysNotifyQueueService;
	}

	private ISysNotifyQueueErrorService sysNotifyQueueErrorService = null;

	private IBackgroundAuthService backgroundAuthService;

	public void setSysNotifyQueueErrorService(
			ISysNotifyQueueErrorService sysNotifyQueueErrorService) {
		this.sysNotifyQueueErrorService = sysNotifyQueueErrorService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Startup fails if any of these three services was not injected; the multicaster is not
		// checked here.
		Assert.notNull(sysNotifyQueueService);
		Assert.notNull(sysNotifyQueueErrorService);
		Assert.notNull(backgroundAuthService);
	}

	private IEventMulticaster multicaster;
	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	@Override
	public void active() {
		if(logger.isDebugEnabled()){
			logger.debug("开始激活消息队列任务...");
		}

		DispatcherCenter dc = DispatcherCenter.getInstance();
		try{
			// Off the local node an empty queue skips the dispatch, and since getCount returns 0
			// on error, a failed count also skips it; on the local node the message is always
			// sent.
			if (!dc.isRunOnLocal("notifyQueueExecuteDispatcher")) {
				if (getCount() == 0) {
					return;
				} else {
					if(logger.isDebugEnabled())
						logger.debug("执行远程调度");
				}
			} else {
				if(logger.isDebugEnabled())
					logger.debug("执行本地调度");
			}
		}catch(Exception e){
			logger.error("计算消息队列任务失败", e);
			throw new KmssRuntimeException(e);
		}
		try{
			// The message carries no task data; it only wakes the dispatcher.
			dc.sendToDispatcher(new SimpleMessage(),
					"notifyQueueExecuteDispatcher");
		}catch(Exception e){
			logger.error("激活消息队列任务失败", e);
			throw new KmssRuntimeException(e);
		}
	}

	@Override
	public void add(SysNotifyQueue notifyQueue) {
		try{
			// The id is generated from database time; if that or the user lookup throws, the
			// warning is logged and the task is still saved with whatever id and user it already
			// had.
			Date d = DbUtils.getDbTime();
			notifyQueue.setFdId(IDGenerator.generateID(d));
			// Only fills in the current user when none was given, so doNotify later runs the send
			// as the enqueuing user.
			if(StringUtil.isNull(notifyQueue.getFdUserId())){
				notifyQueue.setFdUserId(UserUtil.getKMSSUser().getUserId());
			}
		}catch(Exception e){
			logger.warn("获取数据库时间失败", e);
		}
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder().append("消息任务队列JSON:")
				.append(notifyQueue.getFdJson()).toString());
		}
		try{
			// A failed insert is only logged, and the commit callback below is still attached.
			sysNotifyQueueService.add(notifyQueue);
		}catch(Exception e){
			logger.error("消息任务入队列失败", e);
		}
		// 激活消息发送任务
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack() {
					@Override
					public void execute(ApplicationEvent event) throws Throwable {
						active();
					}
				});
	}

	@Override
	public void doNotify(String fdId) {
		SysNotifyQueue sysNotifyQueue = null;
		//从队列出队
		TransactionStatus deleteStatus =TransactionUtils.beginNewTransaction();
		try {
			sysNotifyQueue = pollById(fdId);
			TransactionUtils.getTransactionManager().commit(deleteStatus);
		} catch (Exception ex) {
			TransactionUtils.getTransactionManager().rollback(deleteStatus);
			logger.error(new StringBuilder().append("消息队列任务执行报错，队列id：").append(fdId).toString(), ex);
		}
		NotifyException nexn = null;
		String nexMsg = null;
		boolean sendFailed = false;
		TransactionStatus addErrorStatus = null;
		try {
			// Null means no row for this id; returning here still runs the finally block, which
			// only deletes a matching error record and adds nothing.
			if (sysNotifyQueue == null)
				return;
			//写入错误队列
			addErrorStatus = TransactionUtils.beginNewTransaction();
			try {
				sysNotifyQueueErrorService.addFromQueue(sysNotifyQueue);
				TransactionUtils.getTransactionManager().commit(addErrorStatus);
			}catch(Exception ex){
				TransactionUtils.getTransactionManager().rollback(addErrorStatus);
				logger.error(new StringBuilder().append("消息队列任务执行报错，队列id：").append(fdId).toString(), ex);
			}
			//执行发送
			backgroundAuthService.switchUserById(
					sysNotifyQueue.getFdUserId(),
					new Runner() {
						@Override
						public Object run(Object parameter)
								throws Exception {
							SysNotifyQueue sysNotifyQueue = (SysNotifyQueue) parameter;
							INotifyExecutor notifyExecutor = (INotifyExecutor) SpringBeanUtil
									.getBean(sysNotifyQueue
											.getFdExecutor());
							notifyExecutor.execute(sysNotifyQueue);
							return null;
						}
			}, sysNotifyQueue);
		} catch (NotifyException nex) {
			nexn = nex;
			nexMsg = nex.getMessage();
		} catch (Exception ex) {
			sendFailed = true;
			nexMsg = ex.getMessage();
			logger.error("消息发送发生错误", ex);
		}catch(Throwable tex){
			sendFailed = true;
			nexMsg = tex.getMessage();
			logger.error("消息发送发生错误", tex);
		}finally {
			//从错误队列中删除任务，发送异常时重新写入错误队列
			TransactionStatus uopdateStatus = TransactionUtils.beginNewTransaction();
			try {
				if (ModelUtil.isModelMerge(SysNotifyQueueError.class.getName(), fdId)) {
					sysNotifyQueueErrorService.delete(fdId);
				}
				if (nexn != null || sendFailed) {
					// The executor's exception context replaces the JSON, so the error record
					// holds that content instead of the original payload.
					if (nexn != null && nexn.getExceptionNotifyContext() != null) {
						sysNotifyQueue.setFdJson(nexn.getExceptionNotifyContext());
					}
				    sysNotifyQueueErrorService.addFromQueue(sysNotifyQueue, nexMsg);
				}

				TransactionUtils.getTransactionManager().commit(uopdateStatus);
			} catch (Exception ex) {
				TransactionUtils.getTransactionManager().rollback(uopdateStatus);
				logger.error("队列处理后，更新出错", ex);
			}
		}
	}

	/**
	 * 从任务队列中根据主键读取任务,给它加行锁，然后本地删除该主键的记录
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private SysNotifyQueue pollById(String id) throws Exception {
		// Uses the queue DAO's Hibernate session, so it must run inside the caller's transaction;
		// LockMode.UPGRADE takes a pessimistic row lock held until commit, so a concurrent poll of
		// the same id waits and then finds the row deleted.
		Session session = sysNotifyQueueService.getBaseDao().getHibernateSession();
		SysNotifyQueue sysNotifyQueue =session.get(SysNotifyQueue.class,
				id, LockMode.UPGRADE);
		if (sysNotifyQueue != null) {
			// Loads fdJson before the delete and commit, because the object is still read after
			// the transaction ends.
			Hibernate.initialize(sysNotifyQueue.getFdJson());
			session.delete(sysNotifyQueue);
		}
		if (sysNotifyQueue != null && logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("消息队列任务[").append(id).append("]开始执行，")
				.append("执行者：")
				.append(sysNotifyQueue.getFdExecutor()).append(",执行方法")
				.append(sysNotifyQueue.getFdMethodType()).toString());
			logger.debug(new StringBuilder().append("消息队列JSON[")
				.append(sysNotifyQueue.getFdJson()).toString());
		}
		return sysNotifyQueue;
	}

	@Override
	public int getCount() {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(fdId)");
			// The HQL count yields one row holding a Number; any error is logged and reported as
			// 0.
			List countList = sysNotifyQueueService.findValue(hqlInfo);
			int n = ((Number) countList.get(0)).intValue();
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder()
						.append("获取消息任务队列数量 [").append(n).append("]").toString());
			}
			return n;
		} catch (Exception e) {
			logger.error("获取消息任务队列数量时发生错误", e);
			return 0;
		}
	}

	@Override
	public int getCount(boolean isExtend) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(fdId)");
			if(isExtend){
				hqlInfo.setWhereBlock("sysNotifyQueue.fdType =:fdType");
				hqlInfo.setParameter("fdType", "todoExtendExecutor");
			}else{
				hqlInfo.setWhereBlock("sysNotifyQueue.fdType !=:fdType");
				hqlInfo.setParameter("fdType", "todoExtendExecutor");
			}
			List countList = sysNotifyQueueService.findValue(hqlInfo);
			int n = ((Number) countList.get(0)).intValue();
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder()
						.append("获取消息任务队列/扩展队列数量 [").append(n).append("]").toString());
			}
			return n;
		} catch (Exception e) {
			logger.error(new StringBuilder().append("获取消息任务队列/扩展队列数量时发生错误:isExtend=")
				.append(isExtend).toString(), e);
			return 0;
		}
	}

	@Override
	public List<String> getNotifyIds(int pageNo, int pageSize) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysNotifyQueue.fdId");
		hqlInfo.setOrderBy("sysNotifyQueue.fdId asc");
		// A pageSize of Integer.MAX_VALUE turns paging off and returns all ids; ordering by fdId
		// keeps pages stable between calls.
		if(pageSize != Integer.MAX_VALUE) {
			hqlInfo.setPageNo(pageNo);
			hqlInfo.setRowSize(pageSize);
		}
		hqlInfo.setGetCount(false);
		hqlInfo.setWhereBlock("sysNotifyQueue.fdType !=:fdType");
		hqlInfo.setParameter("fdType", "todoExtendExecutor");
		try {
			Page page = sysNotifyQueueService.findPage(hqlInfo);
			// Only fdId is selected, so the list elements are id strings; on error an empty list
			// is returned.
			return (List<String>) page.getList();
		} catch (Exception e) {
			logger.error("获取消息任务队列列表时发生错误", e);
			return new ArrayList<String>();
		}
	}

	@Override
	public List<String> getNotifyExtendIds(int pageNo, int pageSize) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysNotifyQueue.fdId");
		hqlInfo.setOrderBy("sysNotifyQueue.fdId asc");
		if(pageSize != Integer.MAX_VALUE) {
			hqlInfo.setPageNo(pageNo);
			hqlInfo.setRowSize(pageSize);
		}
		hqlInfo.setGetCount(false);
		hqlInfo.setWhereBlock("sysNotifyQueue.fdType=:fdType");
		hqlInfo.setParameter("fdType", "todoExtendExecutor");
		try {
			Page page = sysNotifyQueueService.findPage(hqlInfo);
			return (List<String>) page.getList();
		} catch (Exception e) {
			logger.error("获取消息任务扩展队列列表时发生错误", e);
			return new ArrayList<String>();
		}
	}

	@Override
	public void run(final SysQuartzJobContext jobContext) {
		try {
			active();
			jobContext.logMessage("消息队列任务激活成功！");
		} catch (Exception e) {
			jobContext.logError("消息队列任务激活失败！", e);
		}
	}
}

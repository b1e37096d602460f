/*
 * Background writer that queues SysLogApp records in memory and stores each queued batch in one
 * Hibernate transaction per wake-up. Producers call add, which queues a record under a shared lock
 * and signals the thread once 500 are waiting. flush signals at once; otherwise run wakes every 30
 * minutes. After a failed write the transaction is rolled back, and the queue is emptied only when
 * more than 2000 records remain.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.log.model.SysLogApp;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SysLogAppSaveThread extends Thread {

	private static final Log logger = LogFactory
			.getLog(SysLogAppSaveThread.class);

	// 休眠30分钟
	private static final long SLEEP_TIME = 30 * 60 * 1000;

	private static final int MAX_COUNT = 500;

	private LinkedList<SysLogApp> logList = new LinkedList<SysLogApp>();

	/**
	 * The lock and condition are static, so all instances share them, while each instance keeps
	 * its own queue.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	private static final Condition working = lock.newCondition();

	private IBaseDao dao = null;

	public SysLogAppSaveThread(IBaseDao dao) {
		this.dao = dao;
	}

	public void add(SysLogApp log) {
		lock.lock();
		try {
			String fdUrl = log.getFdUrl();
			// URLs over 4000 characters are cut to their first 3999, so a 5000-character URL is
			// stored with 3999.
			if (fdUrl.length() > 4000) {
				fdUrl = fdUrl.substring(0, 3999);
				log.setFdUrl(fdUrl);
			}
			logList.add(log);
			// The signal is sent on every add once the queue holds 500 or more, not only when it
			// reaches exactly 500.
			if (logList.size() >= MAX_COUNT) {
				working.signalAll();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 将当前内存中的日志事件马上入库
	 */
	public void flush() {
		lock.lock();
		try {
			working.signalAll();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void run() {
		for (;;) {
			try {
				try {
					lock.lock();
					try {
						// Waits up to 30 minutes or until signalled; in both cases, and after an
						// interrupt too, the code below drains the queue.
						working.await(SLEEP_TIME, TimeUnit.MILLISECONDS);
					} finally {
						lock.unlock();
					}
					if (logger.isDebugEnabled()) {
						logger.debug("睡到自然醒 :)");
					}
				} catch (InterruptedException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("被叫醒干活 :(");
					}
				}
				Session session = null;
				Transaction tx = null;
				try {
					if (logList.isEmpty()) {
						continue;
					}
					int count = 0;
					session = this.dao.getHibernateSession();
					tx = session.beginTransaction();
					for (;;) {
						SysLogApp log;
						lock.lock();
						try {
							// Each record is taken under the lock so add can keep queuing while
							// the batch is saved; records added meanwhile join the same
							// transaction.
							log = this.logList.poll();
						} finally {
							lock.unlock();
						}
						if (log == null) {
							break;
						}
						session.save(log);
						count++;
						// Every 20 saves the session writes its pending inserts and clears its
						// cache, which keeps memory bounded; with 45 records it flushes at 20 and
						// 40, and the last 5 go in the flush before commit.
						if ((count % 20) == 0) {
							session.flush();
							session.clear();
							count = 0;
						}
					}
					// commit前，先flush剩余的记录
					if (count > 0) {
						session.flush();
						session.clear();
					}
					tx.commit();
					tx = null;
					session.close();
					session = null;
				} catch (Throwable e) {
					if (tx != null) {
						try {
							tx.rollback();
						} catch (Exception ex) {
							logger.error("回滚事务失败", ex);
						}
					}
					if (session != null) {
						try {
							session.close();
						} catch (Exception ex) {
							logger.error("session关闭", ex);
						}
					}
					logger.error("写入日志信息发生错误！", e);
					// 日志堆积量太大，清除堆积的日志记录
					if (logList.size() > 2000) {
						logger.warn("log日志堆积过多：" + logList.size() + "，清除堆积日志");
						lock.lock();
						try {
							logList.clear();
						} finally {
							lock.unlock();
						}
					}

				}
			} catch (Exception e) {
				// 保证以后还有保存日志的机会
				logger.error("日志添加，不应该出现异常：", e);
			}
		}
	}
}

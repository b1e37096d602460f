/*
 * Performs the deferred archiving of one modeling document. run first waits for the thread that
 * raised the event, then opens a transaction and calls doRun. It commits on success, or logs and
 * rolls back on any exception. doRun skips documents already filed and otherwise delegates to the
 * modeling main service bean.
 */
package com.selnotix.kmss.sys.modeling.main.listener;

import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class ModelingArchivesAutoFileThread implements Runnable {

	private static Logger logger = org.slf4j.LoggerFactory
			.getLogger(ModelingArchivesAutoFileThread.class);

	private Thread preThread;

	private String fdModelId;

	private String fdId;

	private boolean fdIsFiling;

	private long joinTime;

	public ModelingArchivesAutoFileThread(Thread preThread, long joinTime,
			String fdModelId, String fdId, boolean fdIsFiling) {
		this.preThread = preThread;
		// A zero timeout becomes 3000 ms, since join(0) would wait without limit.
		if (joinTime == 0l) {
			joinTime = 3000;
		}
		this.joinTime = joinTime;
		this.fdModelId = fdModelId;
		this.fdId = fdId;
		this.fdIsFiling = fdIsFiling;
	}

	@Override
	public void run() {
		try {
			// Waits at most joinTime ms; the work goes ahead anyway if the event thread is still
			// alive or the wait is interrupted.
			preThread.join(joinTime);
		} catch (InterruptedException e1) {
			logger.error("等待线程时出错了", e1);
		}
		TransactionStatus status = TransactionUtils.beginTransaction();
		try {

			doRun();

			TransactionUtils.commit(status);
		} catch (Exception e) {
			logger.error("自动归档线程执行过程出错", e);
			TransactionUtils.rollback(status);
		}
	}

	public void doRun() throws Exception {

		if (fdIsFiling) { // 如果已经归档了，则不再重复归档
			return;
		}
		IModelingAppModelMainBaseService modelMainservice = (IModelingAppModelMainBaseService) SpringBeanUtil
				.getBean("modelingAppMainBaseService");
		modelMainservice.doAutoArchivesFile(fdModelId, fdId, fdIsFiling);

	}
}

/*
 * When the process-end event fires for a repayment, this queues an archiving task on the archives
 * thread pool with the repayment id, the current thread and joinTime, so archiving runs off the
 * caller's thread. Other events are ignored. A missing id raises NoRecordException before anything
 * is submitted.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.sys.archives.util.SysArchivesThreadPoolManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 还款归档
 *
 */
public class FsscLoanRepaymentArchivesAutoFileEvent implements IEventListener {

	private long joinTime;

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	private static Logger logger = LoggerFactory.getLogger(FsscLoanRepaymentArchivesAutoFileEvent.class);

	@Override
	public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {

		if (execution.getEvent() instanceof ProcessEndEvent) { // 流程结束
			// The cast assumes the main model is a repayment; any other type throws
			// ClassCastException.
			FsscLoanRepayment mainModel = (FsscLoanRepayment) execution.getMainModel();
			String fdModelId = mainModel.getFdId();

			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}

			// 异步归档
			SysArchivesThreadPoolManager thread = SysArchivesThreadPoolManager.getInstance();
			thread.start();
			// The model name is the literal "FsscLoanRepayment", not the full class name that the
			// loan archive listener passes.
			Runnable runnable = new FsscLoanRepaymentArchivesAutoFileThread("FsscLoanRepayment", fdModelId, Thread.currentThread(),joinTime);
			thread.submit(runnable);
		}

	}
}

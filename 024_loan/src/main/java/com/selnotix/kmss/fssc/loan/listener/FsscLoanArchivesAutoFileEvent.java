/*
 * When the process-end event fires for a loan document, this queues an archiving task on the
 * archives thread pool, so archiving runs off the caller's thread. The task gets the model's class
 * name, its id, the current thread and joinTime. Other events are ignored.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.archives.util.SysArchivesThreadPoolManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 借款归档
 *
 */
public class FsscLoanArchivesAutoFileEvent implements IEventListener {
	
	/**
	 * Passed unchanged to the archiving task; it stays 0 if the setter is never called.
	 */
	private long joinTime;
	
	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	private static Logger logger = LoggerFactory.getLogger(FsscLoanArchivesAutoFileEvent.class);

	@Override
	public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {

		if (execution.getEvent() instanceof ProcessEndEvent) { // 流程结束
			// The cast assumes the process's main model is a loan; any other model throws
			// ClassCastException here.
			FsscLoanMain mainModel = (FsscLoanMain) execution.getMainModel();
			String fdModelId = mainModel.getFdId();

			if (StringUtil.isNull(fdModelId)) {
				// A missing id aborts with NoRecordException before anything is queued.
				throw new NoRecordException();
			}

			// 异步归档
			SysArchivesThreadPoolManager thread = SysArchivesThreadPoolManager.getInstance();
			// start() is called before every submit, not just once.
			thread.start();
			Runnable runnable = new FsscLoanArchivesAutoFileThread(mainModel.getClass().getName(), fdModelId, Thread.currentThread(),joinTime);
			thread.submit(runnable);
		}

	}
}

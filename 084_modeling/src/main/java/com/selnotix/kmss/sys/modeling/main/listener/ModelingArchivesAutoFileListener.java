/*
 * Reacts to workflow events by scheduling automatic archiving. Only a process-end event for a
 * modeling main document is handled. In that case the document's model id, its own id and its
 * filing flag go to a background runnable on the shared thread pool, so archiving runs off the
 * event handler's thread.
 */
package com.selnotix.kmss.sys.modeling.main.listener;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingArchivesAutoFileListener implements IEventListener {

	/**
	 * Milliseconds the background job waits for this handler's thread; zero lets the job fall back
	 * to its 3000 ms default.
	 */
	private long joinTime;

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	private static Logger logger = org.slf4j.LoggerFactory
			.getLogger(ModelingArchivesAutoFileListener.class);

	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		if (execution.getEvent() instanceof ProcessEndEvent
				&& execution
						.getMainModel() instanceof ModelingAppModelMain) {
			ModelingAppModelMain mainModel = (ModelingAppModelMain) execution
					.getMainModel();
			String fdModelId = mainModel.getFdId();
			// A document without an id cannot be archived, so the event fails here.
			if (StringUtil.isNull(fdModelId)) {
				throw new NoRecordException();
			}

			ThreadPoolManager thread = ThreadPoolManager.getInstance();
			thread.start();
			Runnable runnable = new ModelingArchivesAutoFileThread(
					Thread.currentThread(), joinTime,
					mainModel.getFdModel().getFdId(), fdModelId,
					mainModel.getFdIsFiling());

			thread.submit(runnable);

		}

	}

}

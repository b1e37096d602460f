/*
 * Hands one slice of an import, bounded by startIdx and endIdx, to a Spring thread pool, where a
 * Runnable sets up per-thread operation-log state and asks the context's import config service to
 * import that slice. The shared ImportDataThreadContext supplies both the service and a counter
 * from getThreadSize(). Each task counts that counter down exactly once in its finally block,
 * whether the slice succeeded or threw, so anything waiting on it sees every submitted slice
 * finish. The executor must be injected through the setter before start is called.
 */
package com.selnotix.kmss.sys.modeling.base.thread;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingImportConfigService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ImportDataThreadContext;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ModelingImportDataManager {

	private static Logger logger = LoggerFactory.getLogger(ModelingImportDataManager.class);

	private ThreadPoolTaskExecutor modelingImportDataThreadExecutor;

	private IModelingImportConfigService modelingImportConfigService;

	/**
	 * Resolved by bean name on the first call and kept in the field for later calls.
	 */
	public IModelingImportConfigService getModelingImportConfigService() {
		if (modelingImportConfigService == null) {
			modelingImportConfigService = (IModelingImportConfigService) SpringBeanUtil.getBean("modelingImportConfigService");
		}
		return modelingImportConfigService;
	}

	public void setModelingImportDataThreadExecutor(ThreadPoolTaskExecutor modelingImportDataThreadExecutor) {
		this.modelingImportDataThreadExecutor = modelingImportDataThreadExecutor;
	}

	/**
	 * Returns as soon as the task is queued, and errors inside the slice never reach the caller
	 * because run catches them.
	 */
	public void start(ImportDataThreadContext importDataThreadContext, int startIdx, int endIdx) throws Exception {
		modelingImportDataThreadExecutor.submit(new ModelingImportDataThread(importDataThreadContext, startIdx, endIdx));
	}

	private class ModelingImportDataThread implements Runnable {
		private ImportDataThreadContext importDataThreadContext;
		private int startIdx;
		private int endIdx;

		public ModelingImportDataThread(ImportDataThreadContext importDataThreadContext, int startIdx, int endIdx) {
			this.importDataThreadContext = importDataThreadContext;
			this.startIdx = startIdx;
			this.endIdx = endIdx;
		}

		@Override
		public void run() {
			try {
				// Log status and module are set before the import so that logs written during the
				// slice are tagged as an importData operation on this pooled thread.
				ModelingOperLogThreadLocal.setLogStatus(ModelingOperLogThreadLocal.LogStatus.init);
				OperLogUtil.setModule(ModelingApplication.class, ModelingAppModel.class);
				OperLogUtil.setMethod("importData");
				importDataThreadContext.getModelingImportConfigService().threadImportData(importDataThreadContext, startIdx, endIdx);
			} catch (Exception e) {
				// The error is logged and swallowed, so a failed slice looks the same as a
				// finished one to whoever waits on the counter.
				logger.error("初始化数据时发生错误", e);
			}finally{
				// Done in finally so the counter always drops, even on failure; otherwise a waiter
				// would never be released.
				importDataThreadContext.getThreadSize().countDown();
				// Pool threads are reused, so without this the next task on the same thread would
				// inherit this slice's log state.
				ModelingOperLogThreadLocal.unset();
			}
			logger.isInfoEnabled();
		}
	}

}

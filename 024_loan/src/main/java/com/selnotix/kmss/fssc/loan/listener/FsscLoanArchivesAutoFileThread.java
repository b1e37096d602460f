/*
 * Runnable that archives one loan document only after the thread that started it has finished. It
 * joins the parent thread, looks up the document's service bean through the data dictionary entry
 * for modelName, and calls addArchAutoFileModel with a null request inside a new transaction. An
 * interrupt restores the thread's interrupt flag. Any other failure is only logged with the model
 * name and id.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 借款单的自动归档任务：等发起线程（流程结束所在的事务）结束后，在新事务中调用单据服务的自动归档
 */
public class FsscLoanArchivesAutoFileThread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(FsscLoanArchivesAutoFileThread.class);

	private final String modelName;

	private final String fdModelId;

	private final Thread parent;

	private final long joinTime;

	/**
	 * @param joinTime 最多等待发起线程的毫秒数，0 为一直等待
	 */
	public FsscLoanArchivesAutoFileThread(String modelName, String fdModelId, Thread parent, long joinTime) {
		this.modelName = modelName;
		this.fdModelId = fdModelId;
		this.parent = parent;
		this.joinTime = joinTime;
	}

	@Override
	public void run() {
		try {
			if (parent != null) {
				// join(0) waits with no limit. When a positive joinTime runs out, the task goes on
				// even if the parent is still running.
				parent.join(joinTime);
			}
			IArchAutoFileDataService service = (IArchAutoFileDataService) SpringBeanUtil
				.getBean(SysDataDict.getInstance().getModel(modelName).getServiceBean());
			TransactionUtils.doInNewTransaction(() -> {
				try {
					service.addArchAutoFileModel(null, fdModelId);
				} catch (Exception e) {
					// The lambda cannot throw checked exceptions, so they are wrapped here and
					// reach the outer catch, which logs them.
					throw new RuntimeException(e);
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			logger.error("自动归档失败：" + modelName + " " + fdModelId, e);
		}
	}
}

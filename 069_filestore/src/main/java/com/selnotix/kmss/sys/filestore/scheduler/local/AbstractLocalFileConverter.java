/*
 * Base class for local converters that holds the task status service and a shared logger, so a
 * subclass can record viewer parameters for a file under its own converter key.
 */
package com.selnotix.kmss.sys.filestore.scheduler.local;

import com.selnotix.kmss.sys.filestore.api.interfaces.IFileConverter;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地转换器接口抽象类
 * @see IFileConverter
 */
public abstract class AbstractLocalFileConverter implements
		IFileConverter {

	protected static Log logger = LogFactory
			.getLog(AbstractLocalFileConverter.class);

	public ITaskStatusService getTaskStatusService() {
		return taskStatusService;
	}

	public void setTaskStatusService(ITaskStatusService taskStatusService) {
		this.taskStatusService = taskStatusService;
	}

	private ITaskStatusService taskStatusService;

	/**
	 * Passes getKey() as the converter id, so each subclass records parameters under its own key.
	 * It needs setTaskStatusService to have been called first. Any failure is logged with the file
	 * and viewer ids and rethrown unchecked, which ends the caller's conversion.
	 */
	protected final void setViewerParam(String fileId,String viewerId,
			String param) {
		try {
			getTaskStatusService().setViewerParam(fileId,getKey(),
					viewerId, param);
		} catch (Exception e) {
			logger.error("setViewerParam failed, fileId=" + fileId
					+ ", viewerId=" + viewerId, e);
			throw new RuntimeException(e);
		}
	}

}

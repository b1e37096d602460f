package com.selnotix.kmss.sys.filestore.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.sunbor.web.tag.Page;

/**
 * Conversion tasks of stored files (bean "sysFileConvertQueueService").
 */
public interface ISysFileConvertQueueService extends IBaseService {

	/** Page pageNo of the waiting tasks (status 0, not finished), oldest first. */
	public Page getUnassignedTask(int pageNo) throws Exception;

	public boolean isExist(String queueId) throws Exception;

	/**
	 * The task that converts the file to PDF ("toPDF" with the configured converter type):
	 * the existing one of the file, else a new waiting one.
	 */
	public SysFileConvertQueue addQueueToPDF(String fileId, String fileName, String modelName, String modelId,
			String modelUrl, String attMainId, String serverUrl) throws Exception;

	/** As addQueueToPDF, but an existing task of the file is set back to waiting. */
	public SysFileConvertQueue addOrUpdateToPDFQueue(String fileId, String fileName, String modelName,
			String modelId, String modelUrl, String attMainId, String serverUrl) throws Exception;

	/**
	 * The task of the file for the converter key: the existing one, else a new waiting one. With
	 * reset, an existing finished task is set back to waiting.
	 */
	public SysFileConvertQueue addQueue(String fileId, String fileName, String modelName, String modelId,
			String modelUrl, String attMainId, String converterKey, String converterType, String dispenser,
			String converterParam, boolean reset) throws Exception;
}

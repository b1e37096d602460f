package com.selnotix.kmss.sys.filestore.service;

import java.util.Map;

/**
 * Told when a converter has finished a task. receiveInfos holds queueId, attMainId and
 * converterFullKey (converter key and type, e.g. "toPDF-Aspose").
 */
public interface ISysFileConvertCallbackService {

	public void setSuccessCallback(Map<String, String> receiveInfos) throws Exception;

	/**
	 * Saves the PDF that the task made of a knowledge document's attachment as an attachment of
	 * the same document (key "attachment").
	 */
	public void saveMultidocFile(Map<String, String> receiveInfos) throws Exception;
}

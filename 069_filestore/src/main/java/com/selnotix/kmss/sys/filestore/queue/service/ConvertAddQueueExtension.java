package com.selnotix.kmss.sys.filestore.queue.service;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.dto.ConvertParameter;

import java.util.Map;

/**
 * A module's way of putting an attachment's file into the conversion queue (beans named by the
 * "service" param of com.selnotix.kmss.sys.filestore.convert.addQueue extensions).
 */
public interface ConvertAddQueueExtension {

	public SysFileConvertQueue addQueue(SysAttMain sysAttMain, ConvertParameter convertParams,
			Map<String, Object> extParams) throws Exception;
}

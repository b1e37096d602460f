package com.selnotix.kmss.sys.filestore.queue.service.impl;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.dto.ConvertParameter;
import com.selnotix.kmss.sys.filestore.queue.service.ConvertAddQueueExtension;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

/**
 * Puts the attachment's file into the queue for the requested converter (an existing task of
 * the file and key is set back to waiting), then lets the subclass act on the task. The task
 * keeps the url of the attachment's document (extParams "modelUrl", else the data dictionary's).
 */
public abstract class AbstractConvertAddQueue implements ConvertAddQueueExtension {

	@Override
	public SysFileConvertQueue addQueue(SysAttMain sysAttMain, ConvertParameter convertParams,
			Map<String, Object> extParams) throws Exception {
		ISysFileConvertQueueService queueService = (ISysFileConvertQueueService) SpringBeanUtil
				.getBean("sysFileConvertQueueService");
		String modelUrl = extParams == null ? null : (String) extParams.get("modelUrl");
		if (modelUrl == null && sysAttMain.getFdModelName() != null) {
			SysDictModel dict = SysDataDict.getInstance().getModel(sysAttMain.getFdModelName());
			modelUrl = dict == null ? null : dict.getUrl();
		}
		SysFileConvertQueue queue = queueService.addQueue(sysAttMain.getFdFileId(), sysAttMain.getFdFileName(),
				sysAttMain.getFdModelName(), sysAttMain.getFdModelId(), modelUrl, sysAttMain.getFdId(),
				convertParams.getConverterKey(), convertParams.getConverterType(), convertParams.getDispenser(),
				convertParams.getConverterParam(), true);
		return afterAdd(queue, sysAttMain, convertParams, extParams);
	}

	/** Called with the waiting task; returns the task to hand back to the caller. */
	protected abstract SysFileConvertQueue afterAdd(SysFileConvertQueue queue, SysAttMain sysAttMain,
			ConvertParameter convertParams, Map<String, Object> extParams);
}

package com.selnotix.kmss.sys.filestore.queue.service;

import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;

/**
 * Told of each finished conversion task (every bean of this type).
 */
public interface ConvertQueueCallbackExtension {

	public void handle(SysFileConvertQueue queue);
}

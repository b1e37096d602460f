/*
 * Extends IBaseService with startImport, which takes files plus a template id and a category id,
 * and with an accessor for a ProcessRuntime.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;

import java.io.File;

public interface IKmsKmapsDataImportService extends IBaseService {

	public ProcessRuntime getProcessRuntime();

	public void startImport(File[] files, String templateId, String categoryId);
}

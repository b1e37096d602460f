/*
 * Adds no methods; every operation comes from IExtendDataService.
 */
package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysTaskRejectService extends IExtendDataService {
}

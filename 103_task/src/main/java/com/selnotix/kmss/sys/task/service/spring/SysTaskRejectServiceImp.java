package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.task.service.ISysTaskRejectService;

/**
 * The rejections of tasks (SysTaskReject): kept, listed and deleted with their task.
 */
public class SysTaskRejectServiceImp extends ExtendDataServiceImp implements ISysTaskRejectService {
}

/*
 * Declares one method, getTaskApprove, which returns an untyped List.
 */
package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

/**
 * 基础人员审批信息 服务类
 */
public interface ISysTaskApproveService extends IBaseService {
	public List getTaskApprove() throws Exception;
}

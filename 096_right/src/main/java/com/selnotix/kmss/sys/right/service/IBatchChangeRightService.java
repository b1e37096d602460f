package com.selnotix.kmss.sys.right.service;

import com.selnotix.kmss.common.actions.RequestContext;

/**
 * 重构过程：编辑时的设置权限，以及文档的批量权限调整
 * 
 *
 */
public interface IBatchChangeRightService {
	/**
	 * 批量权限编辑
	 * 
	 * @param requestContext
	 * @throws Exception
	 */
	public void updateBatchChangeRight(RequestContext requestContext)
			throws Exception;
}

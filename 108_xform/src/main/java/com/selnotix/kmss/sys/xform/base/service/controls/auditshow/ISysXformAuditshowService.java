package com.selnotix.kmss.sys.xform.base.service.controls.auditshow;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Enables or disables records; type "enabled" sets enabled, any other non-empty type disables, and
 * an empty type toggles.
 */
public interface ISysXformAuditshowService extends IBaseService {
	/**
	 * 启用或禁用选中的记录
	 * 
	 * @param ids
	 * @param type
	 * @throws Exception
	 */
	public void updatedisable(String ids[], String type) throws Exception;

	/**
	 * 启用或禁用单条记录，type为空时切换当前状态
	 * 
	 * @param id
	 * @param type
	 * @throws Exception
	 */
	public void updatedisable(String id, String type) throws Exception;

	/**
	 * 判断名称是否可用（不重复）
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public boolean valiName(String name) throws Exception;

}

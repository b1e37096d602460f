/*
 * Delete-log service contract adding clean() to remove expired records.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFormMainDataDeleteLogService extends IBaseService {

	/**
	 * 删除过期数据
	 */
	public void clean() throws Exception;

}

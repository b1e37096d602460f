package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgRetrievePasswordLog;

import java.util.Date;
import java.util.List;

public interface ISysOrgRetrievePasswordLogService extends IBaseService {

	/**
	 * The codes sent to the person since the given time, newest first.
	 */
	public List<SysOrgRetrievePasswordLog> findRetrievePasswordLogs(
			String personId, Date since) throws Exception;
}

/*
 * Admin operations: update documents from logs between two dates under a mark, and read the mark.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

public interface IKmsLogAdminToolService extends IBaseService {
	
	public void updateDocByLog(Date logStartDate, Date logEndDate, String fdMark) throws Exception;
	
	public String queryFdMark();
}

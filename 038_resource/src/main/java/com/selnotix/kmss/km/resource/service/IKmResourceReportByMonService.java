/*
 * Declares one operation that stores a monthly report built from a month and resource ids.
 */
package com.selnotix.kmss.km.resource.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmResourceReportByMonService extends IBaseService {

	public void addReportByMon(String docSubject , String selTime,String ResourceIds) throws Exception ;
	
}

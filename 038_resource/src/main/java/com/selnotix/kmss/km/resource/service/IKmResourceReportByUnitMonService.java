/*
 * Declares one operation that stores a monthly report built from a month and department ids.
 */
package com.selnotix.kmss.km.resource.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmResourceReportByUnitMonService extends IBaseService {

	public void addReportByUnitMon(String docSubject , String selTime,String docDeptIds) throws Exception ;
	
}

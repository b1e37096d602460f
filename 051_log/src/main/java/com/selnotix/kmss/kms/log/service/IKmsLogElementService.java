/*
 * Contract for adding log elements: one per model, target and date, plus date-range batches for
 * integral data, team information and integral changes for calculation.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

public interface IKmsLogElementService extends IBaseService {

	public void addKmsLogElement(String modelName, String targetId, String modelId, Date date) throws Exception;
	
	public void addKmsIntegralElement(Date beginDate, Date endDate) throws Exception;
	 
	public void addTeamInfo(Date beginDate, Date endDate) throws Exception;
	
	public void addIntegralAlterElementForCalc(Date logDate,Date beginDate,Date endDate) throws Exception;

}

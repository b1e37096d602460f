/*
 * Service contract that updates exam begin and end times, given as Long values, and returns
 * success.
 */
package com.selnotix.kmss.kms.lservice.service;

public interface IExamProducerService {

	public boolean updateExamBeginAndEndTime(String homeworkId,
			String fdProducerId, Long fdBeginTime, Long fdEndTime)
					throws Exception;

}

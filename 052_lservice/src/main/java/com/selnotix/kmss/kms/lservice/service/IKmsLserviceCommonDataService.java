/*
 * Service contract that returns a single rate value already formatted as a String.
 */
package com.selnotix.kmss.kms.lservice.service;

public interface IKmsLserviceCommonDataService {
	
	// 报名并参加了考试，但是考试中途止步于阅卷规则的人数/考试报名人数。
	public String getDataRate() throws Exception;
}

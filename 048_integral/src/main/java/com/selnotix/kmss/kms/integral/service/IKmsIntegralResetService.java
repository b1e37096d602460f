/*
 * Resets integral data. It takes the HTTP request directly and does not extend IBaseService.
 */
package com.selnotix.kmss.kms.integral.service;

import javax.servlet.http.HttpServletRequest;

public interface IKmsIntegralResetService {
	/**
	 * 知识经济清零
	 * @throws Exception
	 */
	public void resetIntegral(HttpServletRequest request) throws Exception ;

}

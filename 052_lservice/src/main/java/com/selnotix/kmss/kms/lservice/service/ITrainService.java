package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.kms.lservice.model.ICustomer;

import javax.servlet.http.HttpServletRequest;

/**
 * Neither method declares checked exceptions, so implementations must handle any checked failures
 * internally.
 */
public interface ITrainService { 

	/**
	 * 跳转到培训评审按钮
	 * 
	 * @param main
	 * @return
	 */
	public String url(ICustomer main, HttpServletRequest request);

	/**
	 * 判断传入对象是否为培训party
	 * 
	 * @param main
	 * @return
	 */
	public String judgeCate(ICustomer main);
}

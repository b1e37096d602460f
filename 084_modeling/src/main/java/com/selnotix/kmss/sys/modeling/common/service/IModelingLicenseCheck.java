/*
 * Contract for an ordered license check; getOrder gives its place in checking order.
 */
package com.selnotix.kmss.sys.modeling.common.service;

public interface IModelingLicenseCheck {

	public void check() throws Exception;

	/**
	 * @return
	 * @description 用于进行校验排序
	 */
	public int getOrder();

}

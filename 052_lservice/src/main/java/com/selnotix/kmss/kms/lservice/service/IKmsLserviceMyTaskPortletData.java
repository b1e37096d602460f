/*
 * Portlet data contract that returns a single task count as an Integer.
 */
package com.selnotix.kmss.kms.lservice.service;

public interface IKmsLserviceMyTaskPortletData {

	public Integer getCount() throws Exception;
}

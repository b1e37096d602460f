/*
 * Portlet data contract that returns one lecturer-related count as an Integer.
 */
package com.selnotix.kmss.kms.lservice.service;

public interface IKmsLserviceLecturerTaskPortletData {

	public Integer getLecturerCount() throws Exception;

}

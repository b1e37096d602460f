/*
 * Portlet data contract that returns learning rows and appointment rows as lists of maps, each
 * method taking an Integer count argument.
 */
package com.selnotix.kmss.kms.lservice.service;

import java.util.List;
import java.util.Map;

public interface IKmsLserviceKnowledgePrefecturePortletData {

	public List<Map<String, Object>> getLearningData(Integer num) throws Exception;

	public List<Map<String, Object>> getAppointData( Integer num) throws Exception;
}

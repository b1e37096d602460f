/*
 * Declares chart support: data builds a JSONObject from the request, and commonFind takes an
 * HQLInfo, a date range and a string, returning nothing.
 */
package com.selnotix.kmss.kms.lservice.interfaces.loperation;

import com.selnotix.kmss.common.dao.HQLInfo;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IKmsLoperationChartDataProvider {

	JSONObject data(HttpServletRequest request) throws Exception;

	void commonFind(HQLInfo hqlInfo, Date beginTime, Date endTime,
			String kmReviewBuscard) throws Exception;
}

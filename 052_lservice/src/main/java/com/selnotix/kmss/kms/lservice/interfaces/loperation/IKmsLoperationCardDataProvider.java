/*
 * Declares one callback that writes its results into the caller's JSONObject for a target id and
 * type, using the given dates and request.
 */
package com.selnotix.kmss.kms.lservice.interfaces.loperation;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IKmsLoperationCardDataProvider {
	void data(JSONObject obj, String fdTarId, String fdType, Date beginTime,
			Date endTime, Date dayRealTime, Date dayRealBeginTime,
			HttpServletRequest request) throws Exception;
}

/*
 * Counts today's logged calls of one service by one caller with a single count query through the
 * inherited findValue.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceLogService;

import java.util.Calendar;
import java.util.List;

/**
 * Logs of web service calls through the base service.
 */
public class SysWebserviceLogServiceImp extends BaseServiceImp implements ISysWebserviceLogService {

	@Override
	public int countAccessFrequency(String serviceBean, String userName) throws Exception {
		// Clearing the hour, minute, second and millisecond fields gives local midnight in the
		// default time zone; e.g. a call at 14:35:20.123 counts logs whose start time is at or
		// after 00:00:00.000 today.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(sysWebserviceLog.fdId)");
		hqlInfo.setWhereBlock("sysWebserviceLog.fdServiceBean = :serviceBean"
				+ " and sysWebserviceLog.fdUserName = :userName and sysWebserviceLog.fdStartTime >= :since");
		hqlInfo.setParameter("serviceBean", serviceBean);
		hqlInfo.setParameter("userName", userName);
		hqlInfo.setParameter("since", today.getTime());
		List<?> result = findValue(hqlInfo);
		// An empty result or a null count gives 0; the count is read through Number, so any
		// numeric type the query returns converts to int.
		return result.isEmpty() || result.get(0) == null ? 0 : ((Number) result.get(0)).intValue();
	}
}

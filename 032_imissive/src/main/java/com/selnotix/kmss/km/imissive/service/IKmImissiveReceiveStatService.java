/*
 * Declares the statistics service for received documents: chart results built from a form or read
 * from the request context, a display string built from a form, and HQL for a login's to-do list.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.task.util.StatResult;

public interface IKmImissiveReceiveStatService extends IBaseService {

	public StatResult statChart(IExtendForm form, RequestContext requestContext) throws Exception;

	public String getShowFardString(IExtendForm form, RequestContext requestContext) throws Exception;

	/**
	 * Builds and returns query info without running it, so the caller executes the HQLInfo for the
	 * given login id and Integer type.
	 */
	public HQLInfo buildMyTodoHql(String loginId, Integer type) throws Exception;


	public StatResult getChartType(RequestContext requestContext) throws Exception;

	public StatResult getChartNum(RequestContext requestContext) throws Exception;

	public StatResult getChartEmergency(RequestContext requestContext) throws Exception;

	public StatResult getChartStatus(RequestContext requestContext) throws Exception;

}

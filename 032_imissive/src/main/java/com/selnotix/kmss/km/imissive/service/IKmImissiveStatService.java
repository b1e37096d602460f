package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.task.util.StatResult;

/**
 * Statistics for missive flows. The chart methods return a StatResult, getShowFardString returns
 * text, and buildMyTodoHql returns an unexecuted query.
 */
public interface IKmImissiveStatService extends IBaseService {
	
	/**
	 * 发文流程图表统计
	 * @param form
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public StatResult statChart(IExtendForm form, RequestContext requestContext) throws Exception;
	
	/**
	 * 收发件统计图表
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public StatResult getChartByType(RequestContext requestContext) throws Exception;
	
	/**
	 * 收发件统计图表
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public StatResult getChartByTypeReceive(RequestContext requestContext) throws Exception;
	
	/**
	 * 数量
	 * @param form
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public String getShowFardString(IExtendForm form, RequestContext requestContext)throws Exception;
    /**
    * 数字待办HQL
    * @param type
    * @param status
    * @return
    * @throws Exception
    */
    public HQLInfo buildMyTodoHql(String type,Integer status) throws Exception;
	
}

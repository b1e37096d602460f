/*
 * Declares the operations behind workflow monitoring. Paged queries take the request context and
 * an HQL description and return a Page. Update methods act on a single record by id, with a type,
 * a message and a remark. List queries turn an LbpmProcess or a form filter into rows of
 * string-keyed maps. Alongside these sit a handler that takes a quartz job context, a validity
 * check that answers in JSON, and a generic model lookup by model name and id.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.forms.SysLbpmMonitorForm;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 工作流分析接口
 * 
 */
public interface ISysLbpmMonitorFlowService extends IBaseService {

    /**
     * 流程发文-流程数据更新
     */
    void updateProcess(String fdId, String type, String message, String remark)
            throws Exception;

    /**
     * The paged lookups share this signature, which passes the request context beside the HQL
     * description so an implementation has the request's parameters at hand.
     */
    Page findPage(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    Page getRecentHandle(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    Page getInvalidHandler(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    Page getExpired(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    Page getStatusError(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

	void updateHandler(String fdId, String fdModelName, boolean type)
			throws Exception;

	/**
	 * Returns its verdict for the record with the given id as a JSON object rather than a boolean.
	 */
	public JSONObject checkValid(String fdId) throws Exception;

	/**
	 * Looks a model up from its model class name and id and hands it back through the common
	 * IBaseModel type.
	 */
	public IBaseModel findModel(String modelName, String modelId)
			throws Exception;

	void updateProcessInvalidHandler(String fdId, String type, String message,
			String remark) throws Exception;

	void updateProcessExpired(String fdId, String type, String message,
			String remark, String mutant) throws Exception;

	/**
	 * Receives a quartz job context rather than a request context.
	 */
	void doProcessExpiredToDo(SysQuartzJobContext context) throws Exception;

	public String getTempathPath(LbpmProcess model) throws Exception;

	public void updatePrivileger(String fdId, String type, String message);

	/**
	 * Takes its ids packed into one String instead of an array.
	 */
	public void updateUnavailableProcess(String ids) throws Exception;

	public void updateProcessError(String fdId, String type, String message,
			String remark, String string) throws Exception;

	void updateErrorStatus(RequestContext requestInfo) throws Exception;
	
    /**
     * 重建流程
     */
    Page getProcessRestart(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;
    
    /**
     * 工作流待办串行队列分析
     */
    Page findQueueTaskPage(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;
    
	/**
     * 获取挂起流程（流程提交卡死）的数据列表
     */
    Page getPause(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    /**
     * Declared void, so its result can only reach the caller through the request context or other
     * side effects.
     */
    public void getProcessOverView(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    public Integer updateQueueCount(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    /**
     * The list queries from here on return each row as a map from string key to value; all but two
     * take an LbpmProcess as the filter.
     */
    List<Map<String, Object>> getUpcomingProcessList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getTimeOutProcessList(LbpmProcess model)
            throws Exception;

    /**
     * Filters by the monitor form instead of by an LbpmProcess.
     */
    List<Map<String, Object>> getCreateProcessList(SysLbpmMonitorForm mF)
            throws Exception;

    List<Map<String, Object>> getApprovalTimeList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getNodeApprovalTimeList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getNodeRejectCountList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getNodeTimeoutCountList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getNodeUpcomingCountList(LbpmProcess model)
            throws Exception;

    /**
     * The only list query with no filter argument, so its rows cannot depend on a passed-in
     * process.
     */
    List<Map<String, Object>> getPeopleApprovalTimeCountList()
            throws Exception;

    List<Map<String, Object>> getPeopleReviewProcessCountList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getPeopleUrgentCountList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getPeopleTimeOutJumpCountList(LbpmProcess model)
            throws Exception;

    List<Map<String, Object>> getPeopleTimeOutTurnDoCountList(LbpmProcess model)
            throws Exception;

    /**
     * 流程限时具体列表 
     */
    public Page getLimitExpired(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;

    /**
     * 获取草稿过期流程的数据列表
     */
    public Page getDraftExpired(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception;
}

/*
 * Serves the history work items of one process: it lists them filtered by state, marks them read,
 * sends reminders ("press") and answers several JSON queries about nodes, handlers and process
 * status. Reminder cooldowns live in one static cache shared by every instance of this action.
 * Keys are the current user id plus "reminderCooldown" plus a node or work item id, and values are
 * Date end times. press reads and clears expired entries and writes the work-item entry; pressJson
 * and pressNodeIdJson only read them. The DAO and service are looked up from the bean container on
 * first use and kept in fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessOperationInfo;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作被分配到哪些参与者处理记录 Action
 *
 */
public class LbpmHistoryWorkitemAction extends ExtendAction {

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Resolved on first call to getKmssBaseDao and reused afterwards.
	 */
	private IBaseDao kmssBaseDao;
	/**
	 * Resolved on first call to getServiceImp and reused afterwards.
	 */
	private ILbpmHistoryWorkItemService lbpmHistoryWorkItemService;

	/**
	 * Static, so cooldown entries written by one request are seen by all later requests to any
	 * instance; each value read here is cast to java.util.Date.
	 */
	private static final KmssCache kmssCache = new KmssCache(
			LbpmHistoryWorkitemAction.class);

	/**
	 * The request argument is not used; the first call fetches the "KmssBaseDao" bean and later
	 * calls return the stored reference.
	 */
	protected IBaseDao getKmssBaseDao(HttpServletRequest request) {
		if (kmssBaseDao == null) {
			kmssBaseDao = (IBaseDao) getBean("KmssBaseDao");
		}
		return kmssBaseDao;
	}

	/**
	 * Reads fdModelId as the process id and type as a state filter, runs a paged query and
	 * forwards to "list", or to "failure" when anything throws.
	 */
	public ActionForward findList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String processId = request.getParameter("fdModelId");
			String strType = request.getParameter("type");
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			hqlInfo.setModelName("LbpmHistoryWorkitem");
			StringBuffer buffer = new StringBuffer();
			// Every query is limited to the work items of the requested process.
			buffer.append("lbpmHistoryWorkitem.fdProcess.fdId=:processId");
			hqlInfo.setParameter("processId", processId);

			// When the service reports isCreate for this process, " and 1=2" makes the where
			// clause false, so the page comes back empty while paging still works.
			if (getServiceImp(request).isCreate(processId)) {
				buffer.append(" and 1=2");
			}

			// Filter codes: 0 unfinished and not yet looked at (fdIsLook false or null), 1
			// unfinished and looked at, 2 unfinished, 3 finished; any other number adds nothing,
			// and a non-numeric value throws NumberFormatException, which ends in the failure
			// page.
			if (StringUtil.isNotNull(strType)) {
				int iType = Integer.parseInt(strType);
				if (iType == 0) {
					buffer.append(
							" and lbpmHistoryWorkitem.fdFinishDate IS NULL");
					buffer.append(
							" and (lbpmHistoryWorkitem.fdIsLook=:fdIsLook or lbpmHistoryWorkitem.fdIsLook IS NULL)");
					hqlInfo.setParameter("fdIsLook", false);
				}
				if (iType == 1) {
					buffer.append(
							" and lbpmHistoryWorkitem.fdFinishDate IS NULL");
					buffer.append(" and lbpmHistoryWorkitem.fdIsLook=:fdIsLook");
					hqlInfo.setParameter("fdIsLook", true);
				}
				if (iType == 2) {
					buffer.append(
							" and lbpmHistoryWorkitem.fdFinishDate IS NULL");
				}
				if (iType == 3) {
					buffer.append(
							" and lbpmHistoryWorkitem.fdFinishDate IS NOT NULL");
				}
			}
			hqlInfo.setWhereBlock(buffer.toString());
			// Ordering by start date, newest first, is set after buildPageHQLInfo has already set
			// the orderby request value.
			hqlInfo.setOrderBy("lbpmHistoryWorkitem.fdStartDate desc");
			Page page = getKmssBaseDao(request).findPage(hqlInfo);

			// Records the fetched rows through the operation log helper.
			UserOperHelper.logFindAll(page.getList(),
					LbpmHistoryWorkitem.class.getName());

			// The current user's id goes to the page beside the query result.
			request.setAttribute("curUser", UserUtil.getUser().getFdId());
			request.setAttribute("queryPage", page);
			// handlerOperations loads the whole process instance, so it is only called when the
			// page holds rows.
			if (!ArrayUtil.isEmpty(page.getList())) {
				request.setAttribute("displayOperations", handlerOperations(
						page.getList(), new RequestContext(request)));
			}
		} catch (Exception e) {
			// Any exception, including a bad type or paging number, becomes an error message and
			// selects the failure forward below.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}

		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * 处理操作按钮
	 *
	 * @param lbpmHistoryWorkitems 处理记录列表
	 * @param requestContext 上下文
	 * @return 按钮显示
	 */
	private JSONObject handlerOperations(
			List<LbpmHistoryWorkitem> lbpmHistoryWorkitems,
			RequestContext requestContext) {
		// Maps each history work item id to whether the reminder button is shown. Every row first
		// gets false. It turns true only when the item is unfinished, its expected handler is not
		// the current user, its node is among the process's current nodes, and one rule holds. The
		// rules are tried in order until one succeeds: the user is admin; drafter with
		// "drafter_press"; history handler with "history_handler_press"; node admin with
		// "admin_press".
		JSONObject result = new JSONObject();
		String processId = requestContext.getParameter("fdModelId");
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
				.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInstanceInfo = processExecuteService
				.load(processId);
		List<NodeInstanceInfo> currentNodeInfos = processInstanceInfo
				.getCurrentNodeInfos();
		InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
		boolean isAdmin = processInstanceInfo.isAdmin();
		boolean isDrafter = processInstanceInfo.isDrafter();
		boolean isHistoryhandler = processInstanceInfo.isHistoryhandler();
		for (LbpmHistoryWorkitem lbpmHistoryWorkitem : lbpmHistoryWorkitems) {
			// Ensures every listed row has an entry, even the ones skipped below.
			result.put(lbpmHistoryWorkitem.getFdId(), false);
			// Finished items and items waiting on the current user keep false.
			if (lbpmHistoryWorkitem.getFdFinishDate() == null && !lbpmHistoryWorkitem
					.getFdExpecter().getFdId().equals(UserUtil.getUser().getFdId())) {
				boolean status = false;
				NodeInstanceInfo nodeInstanceInfo = getNodeInstanceInfoByNodeId(
						currentNodeInfos, lbpmHistoryWorkitem.getFdNode().getFdId());
				// The item's node is not currently running, so there is nothing to remind and the
				// row stays false.
				if (nodeInstanceInfo == null) {
					continue;
				}
				if (isAdmin) {
					status = true;
				}
				if (!status && isDrafter) {
					List<OperationInfo> drafterOperationInfos = operationInfo
							.getDrafterOperationInfos(nodeInstanceInfo);
					if (hasOperation(drafterOperationInfos, "drafter_press")) {
						status = true;
					}
				}
				if (!status && isHistoryhandler) {
					List<OperationInfo> historyhandlerOperationInfos = operationInfo
							.getHistoryhandlerOperationInfos(nodeInstanceInfo);
					if (hasOperation(historyhandlerOperationInfos,
							"history_handler_press")) {
						status = true;
					}
				}
				if (!status && nodeInstanceInfo.isNodeAdmin()) {
					List<OperationInfo> adminNodeOperationInfos = operationInfo
							.getAdminNodeOperationInfos(nodeInstanceInfo);
					if (hasOperation(adminNodeOperationInfos, "admin_press")) {
						status = true;
					}
				}
				if (status) {
					result.put(lbpmHistoryWorkitem.getFdId(), true);
				}
			}
		}
		return result;
	}

	/**
	 * 根据节点id获取NodeInstanceInfo
	 *
	 * @param nodeInstanceInfos
	 * @param nodeId
	 * @return NodeInstanceInfo
	 */
	private NodeInstanceInfo getNodeInstanceInfoByNodeId(
			List<NodeInstanceInfo> nodeInstanceInfos, String nodeId) {
		// Linear scan for the first current node whose node instance id equals nodeId; returns
		// null when none matches or the list is empty.
		NodeInstanceInfo instanceInfo = null;
		for (NodeInstanceInfo nodeInstanceInfo : nodeInstanceInfos) {
			if (nodeInstanceInfo.getNodeInstance().getFdId().equals(nodeId)) {
				instanceInfo = nodeInstanceInfo;
				break;
			}
		}
		return instanceInfo;
	}

	/**
	 * 校验操作是否包含
	 *
	 * @param operationInfos
	 * @param operationType
	 * @return boolean
	 */
	private boolean hasOperation(List<OperationInfo> operationInfos,
			String operationType) {
		// Returns true on the first operation whose type equals operationType; an empty list gives
		// false.
		for (OperationInfo operationInfo : operationInfos) {
			if (operationInfo.getType().equals(operationType)) {
				return true;
			}
		}
		return false;
	}

	private HQLInfo buildPageHQLInfo(HttpServletRequest request)
			throws Exception {
		// Builds paging from the request: page number defaults to 0 and row size to the system
		// setting. When ordertype equals "down" in any case, " desc" is appended, e.g.
		// orderby=fdStartDate with ordertype=DOWN gives "fdStartDate desc". A non-numeric pageno
		// or rowsize throws NumberFormatException to the caller.
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (isReserve) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * 修改已阅未阅状态
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateIsLook(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// 此处的fdModelId为流程ID
		int count = 0;
		// type starts true and becomes false only on an exception; with no process id the response
		// has no "data" key and type stays true.
		JSONObject result = new JSONObject();
		result.put("type", true);
		String processId = request.getParameter("fdModelId");
		try {
			if (StringUtil.isNotNull(processId)) {
				SysOrgElement currUser = UserUtil.getUser();
				// Marks the current user's items in the process as looked at; the returned count
				// is sent back as data.
				count = getServiceImp(request).updateIsLook(true, processId,
						currUser);
				result.put("data", count);
			}
		} catch (Exception e) {
			result.put("type", false);
		}
		// The JSON is handed to the "lui-source" view rather than written here.
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 消息返回前端controller
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null，催办冷却截止时间的毫秒值直接写入响应
	 * @throws Exception
	 */
	public ActionForward pressJson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Writes {"pressTimes": ms} with the cooldown end time that still applies to this work
		// item for the current user, or 0. With now=1000, node end 5000 and item end 3000 the
		// answer is 3000, because an active item cooldown wins. With item end 500 it falls back to
		// the node end, 5000. With the node end expired, only an item end later than now is
		// returned.
		String workItemId = request.getParameter("workItemId");
		try {
			Long pressTimes = 0L;
			if (StringUtil.isNotNull(workItemId)) {
				LbpmWorkitem workitem = (LbpmWorkitem) getKmssBaseDao(
						request).findByPrimaryKey(workItemId,
								LbpmWorkitem.class, true);
				String userId = UserUtil.getUser().getFdId();
				// An unknown work item id leaves pressTimes at 0.
				if (workitem != null) {
					String fdNodeId = workitem.getFdNode().getFdId();
					// 节点级的催办冷却时间
					Object pressNodeIdDateTime = kmssCache
							.get(userId + "reminderCooldown" + fdNodeId);
					Long pressNodeIdTimes = pressNodeIdDateTime != null
							? ((java.util.Date) pressNodeIdDateTime).getTime()
							: 0L;
					if (pressNodeIdTimes > new Date().getTime()) {
						// 工作项级的催办冷却时间
						Object pressDateTime = kmssCache
								.get(userId + "reminderCooldown" + workItemId);
						Long pressWorkItemDateTime = pressDateTime != null
								? ((java.util.Date) pressDateTime).getTime()
								: 0L;

						if (pressWorkItemDateTime > new Date().getTime()) {
							pressTimes = pressWorkItemDateTime;
						} else {
							// 工作项冷却已过，取节点冷却时间
							pressTimes = pressNodeIdTimes;
						}
					} else {
						// 节点冷却已过，只取工作项冷却时间
						Object pressDateTime = kmssCache
								.get(userId + "reminderCooldown" + workItemId);
						if (pressDateTime != null) {
							Date pressDateTimeNow = (java.util.Date) pressDateTime;
							if (pressDateTimeNow.getTime() > new Date()
									.getTime()) {
								pressTimes = pressDateTimeNow.getTime();
							}
						}
					}
				}
			}
			JSONObject json = new JSONObject();
			json.put("pressTimes", pressTimes);
			// The JSON is written straight to the response and null is returned so no forward
			// runs.
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(json.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			// On any failure the client still gets valid JSON with pressTimes 0.
			e.printStackTrace();
			logger.error("", e);
			JSONObject json = new JSONObject();
			json.put("pressTimes", 0);
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(json.toString());
			out.flush();
			out.close();
		}
		return null;
	}

	/**
	 * 消息返回前端controller
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null，催办冷却截止时间的毫秒值直接写入响应
	 * @throws Exception
	 */
	public ActionForward pressNodeIdJson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// 此处传过来的workItemId是节点id
		String workItemId = request.getParameter("workItemId");
		// The workItemId parameter is taken as a node id. Both cache reads below build the same
		// key from it, so the result is that entry's end time when it is later than now, otherwise
		// 0.
		try {
			Long pressTimes = 0L;
			if (StringUtil.isNotNull(workItemId)) {
				String fdNodeId = workItemId;
				String userId = UserUtil.getUser().getFdId();

				Object pressNodeIdDateTime = kmssCache
						.get(userId + "reminderCooldown" + fdNodeId);
				if (pressNodeIdDateTime != null) {
					Object pressDateTime = kmssCache
							.get(userId + "reminderCooldown" + workItemId);
					if (pressDateTime != null) {
						if (pressDateTime != null) {
							Date pressDateTimeNow = (java.util.Date) pressDateTime;
							if (pressDateTimeNow.getTime() > new Date()
									.getTime()) {
								pressTimes = pressDateTimeNow.getTime();
							}
						}
					}
				}
			}
			// As in pressJson, the body is written directly and the method returns null.
			JSONObject json = new JSONObject();
			json.put("pressTimes", pressTimes);
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(json.toString());
			out.flush();
			out.close();
		} catch (Exception e) {
			// Any failure still answers with pressTimes 0.
			e.printStackTrace();
			logger.error("", e);
			JSONObject json = new JSONObject();
			json.put("pressTimes", 0);
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.write(json.toString());
			out.flush();
			out.close();
		}
		return null;
	}

	/**
	 * 发送消息
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward press(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Sends a reminder for one work item. It refuses while a node or work item cooldown for
		// the current user is active, or when the service's isSelf check holds. Otherwise it
		// stores a new work item cooldown and calls the service's press. Every outcome is JSON
		// with "type" and, on refusal, "msg".
		JSONObject result = new JSONObject();
		result.put("type", true);
		String workItemId = request.getParameter("workItemId");
		try {
			if (StringUtil.isNotNull(workItemId)) {
				LbpmWorkitem workitem = (LbpmWorkitem) getKmssBaseDao(
						request).findByPrimaryKey(workItemId,
								LbpmWorkitem.class, true);
				String userId = UserUtil.getUser().getFdId();
				// A work item id that finds no record makes this line throw, and the catch below
				// reports pressError.
				String fdNodeId = workitem.getFdNode().getFdId();
				// 第一种，节点在冷却时间内不能再次催办
				Object pressNodeIdDateTime = kmssCache
						.get(userId + "reminderCooldown" + fdNodeId);
				Long pressNodeIdTimes = pressNodeIdDateTime != null
						? ((java.util.Date) pressNodeIdDateTime).getTime()
						: 0L;
				// Active node cooldown: refuse and return at once; otherwise any expired entry is
				// removed from the cache.
				if (pressNodeIdTimes > new Date().getTime()) {
					result.put("type", false);
					result.put("msg", ResourceUtil.getString(
							"lbpmSetting.approve.ReminderCooldown.noPress",
							"sys-lbpmservice"));
					request.setAttribute("lui-source", result);
					return getActionForward("lui-source", mapping, form,
							request, response);
				} else {
					kmssCache.remove(userId + "reminderCooldown" + fdNodeId);
				}
				// 第二种，同一个工作项在冷却时间内不能再次催办
				Object pressDateTime = kmssCache
						.get(userId + "reminderCooldown" + workItemId);
				Long pressWorkItemDateTime = pressDateTime != null
						? ((java.util.Date) pressDateTime).getTime()
						: 0L;
				// Same check for this work item's own cooldown, with the same refusal message.
				if (pressWorkItemDateTime > new Date().getTime()) {
					result.put("type", false);
					result.put("msg", ResourceUtil.getString(
							"lbpmSetting.approve.ReminderCooldown.noPress",
							"sys-lbpmservice"));
					request.setAttribute("lui-source", result);
					return getActionForward("lui-source", mapping, form,
							request, response);
				} else {
					kmssCache.remove(userId + "reminderCooldown" + workItemId);
				}

				// When the service's isSelf check holds for the work item, no reminder is sent and
				// no cooldown is stored.
				boolean isSelf = getServiceImp(request).isSelf(workitem);
				if (isSelf) {
					result.put("type", false);
					result.put("msg", ResourceUtil.getString(
							"lbpm.process.status.isSelf",
							"sys-lbpmservice-support"));
				} else {
					LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
					// The configured cooldown is parsed as hours and converted to whole minutes by
					// truncation. "0.5" gives 30 minutes, while "0.01" gives 0.6, truncated to 0,
					// so the stored end time equals now. A non-numeric setting throws and is
					// reported as pressError.
					String reminderCooldownTime = defaultInfo
							.getReminderCooldownTime();
					Double reminderCooldownHour = Double
							.parseDouble(reminderCooldownTime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					// 从当前时间加上冷却分钟数，记录冷却截止时间
					Double reminderCooldownMinute = reminderCooldownHour * 60;
					cal.add(Calendar.MINUTE, reminderCooldownMinute.intValue());
					// The cooldown is stored before the service sends the reminder, so if press
					// throws the entry stays and the response still says pressError.
					kmssCache.put(userId + "reminderCooldown" + workItemId,
							cal.getTime());
					getServiceImp(request).press(workitem);
				}
			} else {
				// A missing workItemId is refused with its own message.
				result.put("type", false);
				result.put("msg", ResourceUtil.getString(
						"lbpm.process.status.workItemIdIsNull",
						"sys-lbpmservice-support"));
			}
		} catch (Exception e) {
			result.put("type", false);
			result.put("msg", ResourceUtil
					.getString("lbpm.process.status.pressError",
							"sys-lbpmservice-support"));
			logger.error("", e);
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 获取流程状态
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward processStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Returns the service's status for the process as "data"; a missing id or any exception
		// gives type false.
		JSONObject result = new JSONObject();
		result.put("type", true);
		String processId = request.getParameter("fdModelId");
		try {
			if (StringUtil.isNotNull(processId)) {
				result.put("data", getServiceImp(request)
						.getProcessStatus(processId));
			} else {
				result.put("type", false);
			}
		} catch (Exception e) {
			result.put("type", false);
			logger.error("", e);
		}
		request.setAttribute("lui-source", result);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Narrows the service type for this action and resolves the "lbpmHistoryWorkItemService" bean
	 * on first call.
	 */
	@Override
	protected ILbpmHistoryWorkItemService getServiceImp(
			HttpServletRequest request) {
		if (lbpmHistoryWorkItemService == null) {
			lbpmHistoryWorkItemService = (ILbpmHistoryWorkItemService) getBean(
					"lbpmHistoryWorkItemService");
		}
		return lbpmHistoryWorkItemService;
	}

	/**
	 * 查询当前节点是否为重点审批人
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void queryCurNodeIsReview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Passes the four request strings unchanged to the service and writes {"fdIsReview": bool}
		// straight to the response; the method returns void, so no forward follows.
		String nodeId = request.getParameter("nodeId");
		String modelId = request.getParameter("modelId");
		String processType = request.getParameter("processType");
		String handlerCount = request.getParameter("handlerCount");
		boolean isReview = getServiceImp(request)
				.queryIsReviewByProcessIdAndNodeId(modelId, nodeId, processType,
						handlerCount);
		JSONObject json = new JSONObject();
		json.put("fdIsReview", isReview);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * 获取当前节点类型和id项 和 节点参与者信息比如:名称,组织类型和id
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void queryNodeHandlerInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String nodeId = request.getParameter("nodeId");
		// The processId parameter is passed as the model id; the service's JSON array is written
		// directly as the response body.
		String modelId = request.getParameter("processId");
		String isQueryImssiveAuth = request.getParameter("isQueryImssiveAuth");
		JSONArray res = getServiceImp(request).queryNodeHandlerInfo(modelId,
				nodeId, isQueryImssiveAuth, new RequestContext(request));
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(res.toString());
		response.getWriter().flush();
		response.getWriter().close();
	}

	public ActionForward getNodeHandlerI18nInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Resolves each requested key in the sys-lbpmservice-support bundle for the request locale
		// and returns them as one fastjson object keyed by the same strings; at least one keys
		// parameter must be present for the loop to run.
		String[] keys = request.getParameterValues("keys");
		com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
		RequestContext requestContext = new RequestContext(request);
		for (String key : keys) {
			obj.put(key,
					ResourceUtil.getString(key, "sys-lbpmservice-support",
							requestContext.getLocale()));
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 获取包含沟通节点的工作项并查询沟通人员
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCommunicateWorkitem(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reports who takes part in communication on the process: the expected handler name of the
		// parent of each communicate work item. With none found, or on any error, the body is "{}"
		// without hasCommunicate.
		JSONObject json = new JSONObject();
		List<String> persons = new ArrayList<String>();
		List<LbpmWorkitem> workitems = new ArrayList<LbpmWorkitem>();
		try {
			String fdProcessId = request.getParameter("fdProcessId");
			IBaseModel model = ((ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService"))
					.findByPrimaryKey(fdProcessId);
			if (model != null && model instanceof LbpmProcess) {
				LbpmProcess process = (LbpmProcess) model;
				// The first entry of the process's fdNodes list is passed as the node id; a
				// missing id or a record of another type leaves the list empty.
				workitems = getServiceImp(request).findCommunicateWorkitem(
						fdProcessId,
						process.getFdNodes().get(0).getFdId());
			}
			if (workitems.size() != 0) {
				json.put("hasCommunicate", true);
				for (LbpmWorkitem item : workitems) {
					persons.add(item.getFdParent().getFdExpecter()
							.getFdName());
				}
				// 去除重复的
				Set set = new HashSet<String>();
				set.addAll(persons);
				persons.clear();
				persons.addAll(set);
				String personList = StringUtil.join(persons, ",");
				json.put("personList", personList);
			}
		} catch (Exception e) {
			// Errors are only logged; the response below is still written with whatever JSON was
			// built so far.
			logger.error("获取含有沟通的工作项数据失败！", e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}
}

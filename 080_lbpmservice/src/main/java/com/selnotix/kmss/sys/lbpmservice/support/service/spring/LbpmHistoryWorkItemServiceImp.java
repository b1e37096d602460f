/*
 * Serves history-workitem queries and reminder (press) actions for workflow processes on top of
 * the engine's persistence layer. Reads go through AccessManager named queries or KmssBaseDao
 * HQLInfo lookups, and the read-state change runs a Hibernate bulk HQL update on the DAO's
 * session. A press loads the workitem's process and main document, sends a reminder notification
 * to the active expecter-log handlers of that task, and then stores one LbpmPressLog per person
 * behind the workitem's expecter; getProcessStatus later counts those logs per process. Node-level
 * queries first resolve history nodes by fact node id and fall back to a DAO query when a node's
 * own workitem collection is empty.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPressLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmHistoryWorkItemServiceImp extends BaseServiceImp implements
		ILbpmHistoryWorkItemService {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Collaborators are set through the setters below; press, sendNotify and the lookups
	 * dereference them without null checks, so they must be set before any of those methods runs.
	 */
	private AccessManager accessManager;
	private ILbpmNotifyService lbpmNotifyService;
	private ILbpmPressLogService lbpmPressLogService;
	private ISysOrgCoreService sysOrgCoreService;
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	public void setLbpmNotifyService(ILbpmNotifyService lbpmNotifyService) {
		this.lbpmNotifyService = lbpmNotifyService;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setLbpmPressLogService(ILbpmPressLogService lbpmPressLogService) {
		this.lbpmPressLogService = lbpmPressLogService;
	}

	/**
	 * Marks the history workitems of one process as read and stamps the current time as view date,
	 * for the given element and each of its posts, in a single bulk HQL update, and returns the
	 * number of rows changed. Only rows with no view date and fdIsLook null or false are touched,
	 * so a second call for the same person changes nothing and keeps the first view date. fdIsLook
	 * is always written as true. Any exception is logged and the method returns 0.
	 */
	@Override
	public int updateIsLook(Boolean isLook, String processId,SysOrgElement sysOrgElement) {
		int result = 0;
		try {
			Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
					.getHibernateSession();
			List<SysOrgElement> posts = sysOrgElement.getFdPosts();
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE");
			sb.append(" LbpmHistoryWorkitem lbpmHistoryWorkitem");
			sb.append(" SET  lbpmHistoryWorkitem.fdIsLook=:fdIsLook");
			sb.append(",lbpmHistoryWorkitem.fdViewDate=:fdViewDate");
			sb.append(" WHERE lbpmHistoryWorkitem.fdProcess.fdId=:processId");
			sb.append(" AND lbpmHistoryWorkitem.fdViewDate IS NULL");
			sb.append(" AND (lbpmHistoryWorkitem.fdIsLook IS NULL OR lbpmHistoryWorkitem.fdIsLook= :fdIsLooks)");
			// Expecter ids to match are the element itself plus its posts; a person holding two
			// posts gives three ids, so items assigned to any of those posts are marked read as
			// well.
			List<String> persionFdIds = new ArrayList<String>();
			persionFdIds.add(sysOrgElement.getFdId());
			if(posts!=null&&posts.size()>0){
				for(SysOrgElement post:posts){
					persionFdIds.add(post.getFdId());
				}
			}
			sb.append(" AND lbpmHistoryWorkitem.fdExpecter.fdId IN (:ids)");
			Query query = session.createQuery(sb.toString());
			query.setBoolean("fdIsLook", true);
			query.setParameter("fdViewDate", new Date());
			query.setString("processId", processId);
			query.setParameterList("ids", persionFdIds);
			query.setParameter("fdIsLooks", Boolean.FALSE);
			// The operation-log entry is appended before the update executes, and only when
			// operation logging is enabled for this method and model.
			if (UserOperHelper.allowLogOper("updateIsLook",
					LbpmHistoryWorkitem.class.getName())) {
				String logEventType = ResourceUtil.getString(
						"lbpm.process.status.isLook", "sys-lbpmservice-support");
				UserOperHelper
						.appendEventType(new StringBuilder("-").append(logEventType)
								.toString());
				UserOperContentHelper.putUpdate(processId);
			}
			result = query.executeUpdate();
		} catch (Exception e) {
			logger.error("将历史工作项为已读发生错误", e);
		}
		return result;
	}

	/**
	 * Sends a reminder for an open workitem and records it. The notification goes out first, so it
	 * is still sent when the method later returns without writing any press log because no persons
	 * were resolved or there is no current user.
	 */
	@Override
	public void press(String workItemId) throws Exception {
		LbpmWorkitem lbpmWorkitem = accessManager.get(
				LbpmWorkitem.class, workItemId);
		LbpmProcess lbpmProcess = lbpmWorkitem.getFdProcess();
		IBaseModel mainModel = null;
        // The main document's class comes from the process's model name, and the document is
        // fetched by the process's own id.
        Class clazz = ClassUtils.forName(lbpmProcess.getFdModelName());
        mainModel = accessManager.get(clazz,
                        lbpmProcess.getFdId(), true);
		sendNotify(lbpmWorkitem, mainModel);
        //催办记录
        SysOrgElement sysOrgElement = lbpmWorkitem.getFdProcess().getFdCreator();
        SysOrgPerson sysOrgPerson = null;
        // The creator is formatted into a SysOrgPerson only when its org type is 8; otherwise
        // sysOrgPerson stays null and the press type can only be reviewPress.
        if(sysOrgElement!=null && sysOrgElement.getFdOrgType().intValue()==8) {
            sysOrgPerson = (SysOrgPerson) sysOrgCoreService.format(sysOrgElement);
        }
        // draftPress is chosen when the current user is the process creator; any other sender
        // gives reviewPress.
        String pressType = "reviewPress";
        if(sysOrgPerson!=null && UserUtil.getUser().getFdId().equals(sysOrgPerson.getFdId())) {
            pressType = "draftPress";
        }
        // Persons to log: an expecter of org type 8 is formatted into one SysOrgPerson, one of
        // type 4 contributes its fdPersons list, and any other type contributes none, which ends
        // the method at the check below.
        SysOrgElement fdExpecter = lbpmWorkitem.getFdExpecter();
        List<SysOrgPerson> sysOrgPersons = new ArrayList<SysOrgPerson>();
        if(fdExpecter.getFdOrgType().intValue()==8) {
            SysOrgPerson sysOrgPersonTemp = (SysOrgPerson) sysOrgCoreService.format(fdExpecter);
            sysOrgPersons.add(sysOrgPersonTemp);
        }
        if(fdExpecter.getFdOrgType().intValue()==4) {
            List<SysOrgPerson> sysOrgPersonTemps = fdExpecter.getFdPersons();
            if(CollectionUtils.isNotEmpty(sysOrgPersonTemps)){
                sysOrgPersons.addAll(sysOrgPersonTemps);
            }
        }
        if(!CollectionUtils.isNotEmpty(sysOrgPersons) || UserUtil.getUser()==null) {
            return;
        }
        // One log per person, all sharing the node, process, workitem and action key; a type-4
        // expecter with three persons yields three LbpmPressLog rows.
        for (int j = 0; j < sysOrgPersons.size(); j++) {
               LbpmPressLog lbpmPressLog = new LbpmPressLog();
            lbpmPressLog.setDocCreateTime(new Date());
            lbpmPressLog.setDocCreator(UserUtil.getUser());
            lbpmPressLog.setFdActionKey(pressType);
            lbpmPressLog.setFdNodeId(lbpmWorkitem.getFdNode().getFdId());
            lbpmPressLog.setFdProcessId(lbpmProcess.getFdId());
            lbpmPressLog.setFdPressed(sysOrgPersons.get(j));
            lbpmPressLog.setFdWorkitemId(lbpmWorkitem.getFdId());
            lbpmPressLogService.add(lbpmPressLog);
        }
	}

	/**
	 * Builds a level-3 reminder through the system notify type, addressed to the active
	 * expecter-log handlers of this exact task. The message key's docCreator placeholder gets the
	 * process creator's name together with its multilingual name array, and auditNote is filled
	 * with an empty text.
	 */
	private void sendNotify(LbpmWorkitem lbpmWorkitem, IBaseModel mainModel)
			throws Exception {
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		String notifyLevel = "3";
		List<SysOrgElement> notifyTargets = getNotifyWorkItemTargets(lbpmWorkitem);
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey("sys-lbpmservice-support:lbpmProcess.operation.reminder.notify.currhandler");
		messageKey.addReplaceParameter(
				"docCreator",
				new NotifyTextHolder(lbpmWorkitem.getFdProcess().getFdCreator()
						.getFdName(), LbpmLangUtil
						.getOrgNameLangJsonArray(lbpmWorkitem.getFdProcess()
								.getFdCreator()), "$org.fdName$",
						new Object[] { lbpmWorkitem.getFdProcess()
								.getFdCreator() }));
		messageKey
				.addReplaceParameter("auditNote", new NotifyTextHolder(""));
		NotifyContext notifyContext = new NotifyContext(mainModel, notifyTargets,
				notifyType, 1, lbpmWorkitem,
				notifyLevel);
		notifyContext.setNotifyMessageKey(messageKey);
		notifyContext.setPress(true);
		lbpmNotifyService.send(notifyContext);
	}

	@SuppressWarnings("unused")
	private List<SysOrgElement> getNotifyTargets(LbpmWorkitem lbpmWorkitem) {
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("fdProcessId", lbpmWorkitem.getFdProcess().getFdId());
		params.put("fdFactId", lbpmWorkitem.getFdNode().getFdFactNodeId());
		params.put("fdIsActive", true);
		@SuppressWarnings("unchecked")
		List<LbpmExpecterLog> expecterLogs = accessManager.find(
				"LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
		if (!CollectionUtils.isEmpty(expecterLogs)) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				targets.add(expecterLog.getFdHandler());
			}
		} else {
			return targets;
		}
		return targets;
	}

	/**
	 * Looks up active expecter logs by process id, fact node id and task id and returns their
	 * handlers in query order; a null or empty result gives an empty list, never null.
	 */
	private List<SysOrgElement> getNotifyWorkItemTargets(LbpmWorkitem lbpmWorkitem) {
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("fdProcessId", lbpmWorkitem.getFdProcess().getFdId());
		params.put("fdFactId", lbpmWorkitem.getFdNode().getFdFactNodeId());
		params.put("fdTaskId", lbpmWorkitem.getFdId());
		params.put("fdIsActive", true);
		@SuppressWarnings("unchecked")
		List<LbpmExpecterLog> expecterLogs = accessManager.find(
				"LbpmExpecterLog.findLogByTaskIdAndActive", params);
		if (!CollectionUtils.isEmpty(expecterLogs)) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				targets.add(expecterLog.getFdHandler());
			}
		} else {
			return targets;
		}
		return targets;
	}

	/**
	 * Summarises a process's history workitems: unfinished ones split into looked and not looked,
	 * finished ones, the total, and the number of press logs. All six values stay 0 unless there
	 * are at least two history workitems, the same threshold at which isCreate turns false.
	 * Example: three items, one finished and one open item with fdIsLook true, give notFinish 2,
	 * isLook 1, notLook 1, isFinish 1, personCount 3.
	 */
	@Override
	public JSONObject getProcessStatus(String strProcessId) {
		JSONObject result = new JSONObject();
		int notLook = 0;
		int isLook = 0;
		int notFinish = 0;
		int isFinish = 0;
		int personCount = 0;
		int pressCount = 0;
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> lbpmHistoryWorkitems = accessManager.find(
				"LbpmHistoryWorkitem.findByProcessId",
				new Object[] { strProcessId });
		if (lbpmHistoryWorkitems != null && lbpmHistoryWorkitems.size() > 0
				&& lbpmHistoryWorkitems.size() != 1) {
			for (LbpmHistoryWorkitem workitem : lbpmHistoryWorkitems) {
				if (workitem.getFdFinishDate() == null) {
					notFinish++;
					// A null fdIsLook counts as not looked, so isLook plus notLook always equals
					// notFinish.
					if (workitem.getFdIsLook() != null && workitem.getFdIsLook()) {
						isLook++;
					} else {
						notLook++;
					}
				} else {
					isFinish++;
				}
			}
			personCount = lbpmHistoryWorkitems.size();
			StringBuilder sb = new StringBuilder();
			// Press logs are counted for the whole process, across every node and workitem, with
			// the process id as the only positional parameter.
			sb.append("select count(*) from LbpmPressLog lbpmPressLog");
			sb.append(" where lbpmPressLog.fdProcessId=?");
			pressCount = accessManager.findCount(sb.toString(),
					new Object[] { strProcessId });
		}
		result.put("notLook", notLook);
		result.put("isLook", isLook);
		result.put("notFinish", notFinish);
		result.put("isFinish", isFinish);
		result.put("personCount", personCount);
		result.put("pressCount", pressCount);
		return result;
	}

	/**
	 * Same flow as press(String) for a workitem the caller already holds, so no lookup by id is
	 * done; the workitem must carry its process, node and expecter, since each is dereferenced.
	 */
	@Override
	public void press(LbpmWorkitem workItem) throws Exception {
		LbpmProcess lbpmProcess = workItem.getFdProcess();
		IBaseModel mainModel = null;
        Class clazz = ClassUtils.forName(lbpmProcess.getFdModelName());
        mainModel = accessManager.get(clazz,
                        lbpmProcess.getFdId(), true);
		sendNotify(workItem, mainModel);
        //催办记录
        SysOrgElement sysOrgElement = workItem.getFdProcess().getFdCreator();
        SysOrgPerson sysOrgPerson = null;
        if(sysOrgElement!=null && sysOrgElement.getFdOrgType().intValue()==8) {
            sysOrgPerson = (SysOrgPerson) sysOrgCoreService.format(sysOrgElement);
        }
        String pressType = "reviewPress";
        if(sysOrgPerson!=null && UserUtil.getUser().getFdId().equals(sysOrgPerson.getFdId())) {
            pressType = "draftPress";
        }
        SysOrgElement fdExpecter = workItem.getFdExpecter();
        List<SysOrgPerson> sysOrgPersons = new ArrayList<SysOrgPerson>();
        if(fdExpecter.getFdOrgType().intValue()==8) {
            SysOrgPerson sysOrgPersonTemp = (SysOrgPerson) sysOrgCoreService.format(fdExpecter);
            sysOrgPersons.add(sysOrgPersonTemp);
        }
        if(fdExpecter.getFdOrgType().intValue()==4) {
            List<SysOrgPerson> sysOrgPersonTemps = fdExpecter.getFdPersons();
            if(CollectionUtils.isNotEmpty(sysOrgPersonTemps)){
                sysOrgPersons.addAll(sysOrgPersonTemps);
            }
        }
        if(!CollectionUtils.isNotEmpty(sysOrgPersons) || UserUtil.getUser()==null) {
            return;
        }
        for (int j = 0; j < sysOrgPersons.size(); j++) {
            LbpmPressLog lbpmPressLog = new LbpmPressLog();
            lbpmPressLog.setDocCreateTime(new Date());
            lbpmPressLog.setDocCreator(UserUtil.getUser());
            lbpmPressLog.setFdActionKey(pressType);
            lbpmPressLog.setFdNodeId(workItem.getFdNode().getFdId());
            lbpmPressLog.setFdProcessId(lbpmProcess.getFdId());
            lbpmPressLog.setFdPressed(sysOrgPersons.get(j));
            lbpmPressLog.setFdWorkitemId(workItem.getFdId());
            lbpmPressLogService.add(lbpmPressLog);
        }
	}

	/**
	 * True only when the current user's id equals the expecter's id; an expecter that is another
	 * org element, such as one of the user's posts, never matches.
	 */
	@Override
	public boolean isSelf(LbpmWorkitem workItem) {
		boolean result = false;
		SysOrgElement sysOrgElement = UserUtil.getUser();
		if (sysOrgElement.getFdId().equals(workItem.getFdExpecter().getFdId())) {
			result = true;
		}
		return result;
	}

	/**
	 * True when the process has no history workitems or exactly one, false from two upward; these
	 * are exactly the cases in which getProcessStatus returns all zeros.
	 */
	@Override
	public boolean isCreate(String strProcessId) {
		boolean result = false;
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> lbpmHistoryWorkitems = accessManager.find(
				"LbpmHistoryWorkitem.findByProcessId",
				new Object[] { strProcessId });
		if (lbpmHistoryWorkitems == null || lbpmHistoryWorkitems.size() <= 0) {
			result = true;
		} else {
			if (lbpmHistoryWorkitems.size() == 1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Both parameters are bound by name to the named query, and its list is returned unchanged.
	 */
	@Override
	public List<LbpmHistoryWorkitem> findByProcessIdAndActivityType(
			String fdProcessId, String fdActivityType) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("processId", fdProcessId);
		params.put("activityType", fdActivityType);
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> hws = accessManager.find(
				"LbpmHistoryWorkitem.findByProcessIdAndActivityType", params);
		return hws;
	}

	@Override
	public List<LbpmHistoryWorkitem> findByProcessIdAndNodeIdAndStatus(
			String fdProcessId, String fdNodeId) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("processId", fdProcessId);
		params.put("nodeId", fdNodeId);
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> hws = accessManager.find(
				"LbpmHistoryWorkitem.findByProcessIdAndNodeIdAndStatus", params);
		return hws;
	}

	/**
	 * Uses only the workitems of the latest history node for the fact node. Returns false when
	 * there are none, false as soon as a status-20 item has no view date, and true otherwise; null
	 * entries and items in other statuses are skipped, so a node whose items are all finished
	 * returns true.
	 */
	@Override
	public boolean queryIsReviewByProcessIdAndNodeId(String fdProcessId, String fdNodeId, String processType, String handlerCount) throws Exception {
		List<LbpmHistoryWorkitem> workitems = getLbpmHistoryWorkitems(fdProcessId, fdNodeId);

		if (workitems == null || workitems.isEmpty()) {
			return false;
		}

		for (LbpmHistoryWorkitem workitem : workitems) {
			if (workitem == null) {
				continue;
			}
			//20 运行(同时审批，还未审批)
			if ("20".equals(workitem.getFdStatus())) {
				if (workitem.getFdViewDate() == null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Builds a JSON array with one object per history node recorded for the given fact node, each
	 * holding route type, status, start and finish times as millisecond strings, and a workitems
	 * array with handler, dates and status. Nodes end up newest first by start date, while the
	 * workitems inside each node are listed oldest first.
	 */
	@Override
	public JSONArray queryNodeHandlerInfo(String fdProcessId, String fdNodeId, String isQueryImssiveAuth,
			RequestContext requestContext) throws Exception {
		List<LbpmHistoryNode> lbpmHistoryNodes = getLbpmHistoryNodes(fdProcessId, fdNodeId);
		JSONArray historyNodeArray = new JSONArray();
		for (LbpmHistoryNode node : lbpmHistoryNodes) {
			final List<LbpmHistoryWorkitem> workitems = getLbpmHisWorkitemsByHisNode(node);
			// 根据开始时间排序
			Collections.sort(workitems, new Comparator<LbpmHistoryWorkitem>() {

				@Override
				public int compare(LbpmHistoryWorkitem w1, LbpmHistoryWorkitem w2) {
					// Items missing a start date compare as equal to any other item, and
					// Collections.sort is stable, so ties keep their fetched order; the DAO
					// fallback returns newest first and this re-sorts the list to oldest first.
					if (w1.getFdStartDate() != null && w2.getFdStartDate() != null) {
						if (w1.getFdStartDate().getTime() < w2.getFdStartDate().getTime()) {
							return -1;
						} else if (w1.getFdStartDate().getTime() > w2.getFdStartDate().getTime()) {
							return 1;
						} else {
							return 0;
						}
					}

					return 0;
				}
			});
			
			JSONObject nodeObj = new JSONObject();
			nodeObj.put("routeType", node.getFdRouteType());
			nodeObj.put("status", node.getFdStatus());
			Date fdStartDate = node.getFdStartDate();
			// 开始时间
			nodeObj.put("startDate", fdStartDate != null ? String.valueOf(fdStartDate.getTime()) : "");
			Date fdFinishDate = node.getFdFinishDate();
			// 结束时间
			nodeObj.put("finishDate", fdFinishDate != null ? String.valueOf(fdFinishDate.getTime()) : "");

			JSONArray workitemObjs = new JSONArray();
			if (workitems != null && !workitems.isEmpty()) {
				for (LbpmHistoryWorkitem workitem : workitems) {
					// 工作项的审批人
					String handlerId = workitem.getFdExpecter().getFdId();
					JSONObject infoObj = new JSONObject();
					// 节点类型，串行、并行、路由
					infoObj.put("routeType", node.getFdRouteType());

					// 审批人ID
					infoObj.put("handlerId", handlerId);
					// 审批人名称
					infoObj.put("handlerName", workitem.getFdExpecter().getFdName());

					// 工作项到达时间，时间戳
					Date arrivalDate = workitem.getFdStartDate();
					infoObj.put("arrivalTimestamp", arrivalDate != null ? String.valueOf(arrivalDate.getTime()) : "");

					// 工作项到达时间，时间字符串
					String arrivalTime = DateUtil.convertDateToString(workitem.getFdStartDate(), DateUtil.PATTERN_DATE);
					infoObj.put("arrivalTime", arrivalTime != null ? arrivalTime : "");

					// 工作项阅读时间，时间字符串
					String viewTime = DateUtil.convertDateToString(workitem.getFdViewDate(), DateUtil.PATTERN_DATE);
					infoObj.put("viewTime", viewTime != null ? viewTime : "");

					// 工作项结束时间，时间字符串
					String finishTime = DateUtil.convertDateToString(workitem.getFdFinishDate(), DateUtil.PATTERN_DATE);
					infoObj.put("finishTime", finishTime != null ? finishTime : "");

					// 工作项状态
					String status = workitem.getFdStatus();
					infoObj.put("status", status);

					workitemObjs.add(infoObj);
				}
			}
			nodeObj.put("workitems", workitemObjs);
			historyNodeArray.add(nodeObj);
		}
		// 根据开始时间倒序排序
		if (historyNodeArray.size() > 1) {
			// Sorted descending by start millis with an empty startDate read as 0, so nodes
			// without a start come last; starts of 5000, empty and 1000 come out as 5000, 1000,
			// empty.
			historyNodeArray.sort(Comparator.comparing(obj -> Long.valueOf(((JSONObject) obj).getString("startDate").isEmpty() ? "0" : ((JSONObject) obj).getString("startDate")))
					.reversed());
		}
		return historyNodeArray;
	}

	/**
	 * Returns null rather than an empty list when either id is null; otherwise binds the process
	 * id, node id and the fixed activity type communicateWorkitem to the named query and returns
	 * what findValue gives.
	 */
	@Override
	public List<LbpmWorkitem> findCommunicateWorkitem(String fdProcessId, String fdNodeId) {
		Map<String, String> params = new HashMap<String, String>(1);
		List<LbpmWorkitem> results = null;

		if (fdProcessId == null || fdNodeId == null) {
			return results;
		}

		params.put("fdProcessId", fdProcessId);
		params.put("fdNodeId", fdNodeId);
		params.put("fdActivityTpye", "communicateWorkitem");

		results = accessManager.findValue("LbpmWorkitem.findcommunicateWorkitem",
				params);

		return results;
	}
	
	/**
	 * The given id is matched against fdFactNodeId, not the history node's own id, so every
	 * history node recorded for that process node is returned.
	 */
	private List<LbpmHistoryNode> getLbpmHistoryNodes(String fdProcessId, String fdNodeId) throws Exception {
		IBaseDao baseDao = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"));
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmHistoryNode.class.getName());
		String whereBlock = "lbpmHistoryNode.fdProcess.fdId = :fdProcessId and lbpmHistoryNode.fdFactNodeId = :fdFactNodeId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdProcessId", fdProcessId);
		hqlInfo.setParameter("fdFactNodeId", fdNodeId);
		
		return baseDao.findList(hqlInfo);
	}

	/**
	 * 根据流程ID和节点ID获取历史工作项
	 */
	private List<LbpmHistoryWorkitem> getLbpmHistoryWorkitems(String fdProcessId, String fdNodeId) throws Exception {
		List<LbpmHistoryWorkitem> workitems = new ArrayList<LbpmHistoryWorkitem>();
		List<LbpmHistoryNode> historyNodes = this.getLbpmHistoryNodes(fdProcessId, fdNodeId);
		if (historyNodes == null || historyNodes.isEmpty()) {
			return workitems;
		}
		
		// 获取节点开始时间最晚的节点（反驳引起的节点，最后一个节点的工作项为最新的）
		LbpmHistoryNode lbpmHistoryNode = null;
		// Keeps the node with the strictly latest start date, so on equal start times the first
		// one found wins; start times 1000 and 5000 pick the 5000 node. Every node must have a
		// start date, since getTime is called on it without a check.
		long maxNodeStartTime = 0;
		for (LbpmHistoryNode node : historyNodes) {
			if (node.getFdStartDate().getTime() > maxNodeStartTime) {
				maxNodeStartTime = node.getFdStartDate().getTime();
				lbpmHistoryNode = node;
			}
		}

		if (lbpmHistoryNode != null) {
			workitems = lbpmHistoryNode.getFdHistoryWorkitems();
			// 节点关联的历史工作项为空时，按流程和节点查询
			if (workitems != null && !workitems.isEmpty()) {
				return workitems;
			}
			
			// Fallback used only when the chosen node's collection is null or empty: query history
			// workitems by process id and that history node's own id.
			IBaseDao workitemDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			HQLInfo workitemHqlInfo = new HQLInfo();
			workitemHqlInfo.setWhereBlock("lbpmHistoryWorkitem.fdProcess.fdId = :fdProcessId and lbpmHistoryWorkitem.fdNode.fdId = :fdNodeId");
			workitemHqlInfo.setModelName(LbpmHistoryWorkitem.class.getName());
			workitemHqlInfo.setParameter("fdProcessId", fdProcessId);
			workitemHqlInfo.setParameter("fdNodeId", lbpmHistoryNode.getFdId());
			
			workitems = workitemDao.findList(workitemHqlInfo);
		}
		
		return workitems;
	}
	
	/**
	 * 根据节点，查询节点下的所有工作项，按启动日期倒排
	 */
	private List<LbpmHistoryWorkitem> getLbpmHisWorkitemsByHisNode(LbpmHistoryNode historyNode) throws Exception {
		List<LbpmHistoryWorkitem> workitems = new ArrayList<LbpmHistoryWorkitem>();
		// A null node gives an empty list; a non-empty node collection is returned as is,
		// otherwise the DAO query lists the node's workitems by start date descending.
		if (historyNode != null) {
			workitems = historyNode.getFdHistoryWorkitems();
			if (workitems == null || workitems.isEmpty()) {
				IBaseDao workitemDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
				HQLInfo workitemHqlInfo = new HQLInfo();
				workitemHqlInfo.setWhereBlock("lbpmHistoryWorkitem.fdProcess.fdId = :fdProcessId and lbpmHistoryWorkitem.fdNode.fdId = :fdNodeId");
				workitemHqlInfo.setModelName(LbpmHistoryWorkitem.class.getName());
				workitemHqlInfo.setParameter("fdProcessId", historyNode.getFdProcess().getFdId());
				workitemHqlInfo.setParameter("fdNodeId", historyNode.getFdId());
				workitemHqlInfo.setOrderBy("lbpmHistoryWorkitem.fdStartDate desc");

				workitems = workitemDao.findList(workitemHqlInfo);
			}
		}

		return workitems;
	}

	@Override
	public List<LbpmHistoryWorkitem> findByHandlerIdAndModelId(String fdProcessId,List<String> handlerIds) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("fdProcessId", fdProcessId);
		// When ArrayUtil reports handlerIds empty, a one-element list holding null is bound
		// instead, so the handlerIds parameter is never given an empty collection.
		List<String> valueListCopy = new ArrayList<String>();
		if(ArrayUtil.isEmpty(handlerIds)) {
			valueListCopy.add(null);
		} else {
			valueListCopy.addAll(handlerIds);
		}
		params.put("handlerIds", valueListCopy);
		// The current user's id is bound separately as currHandlerId, so results depend on who is
		// logged in as well as on handlerIds.
		params.put("currHandlerId", UserUtil.getKMSSUser().getUserId());
		//参与人审批
		params.put("fdHandlerType", "1");
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> hws = accessManager.find(
				"LbpmHistoryWorkitem.findByHandlerIdAndModelId", params);
		return hws;
	}

}

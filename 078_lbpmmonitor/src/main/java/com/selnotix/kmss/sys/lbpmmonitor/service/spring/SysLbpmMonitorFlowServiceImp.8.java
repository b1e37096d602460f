package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.springframework.util.Assert;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements
		ISysLbpmMonitorFlowService {
	private static final Log logger = LogFactory.getLog(SysLbpmMonitorFlowServiceImp.class);

    private ProcessExecuteService processExecuteService;
    private ILbpmProcessService lbpmProcessService;
    protected ILbpmExpecterLogService expecterLogService;
    private ProcessServiceManager processServiceManager;
    private ISysOrgElementService sysOrgElementService;

	@SuppressWarnings({ "unchecked", "static-access" })
	private List<String> getTemplateIds(String fdTemplateModelName,String categoryId)throws Exception{
		// This needs a public no-arg constructor. The instance only decides which property holds
		// the category.
		Object newInstance = Class.forName(fdTemplateModelName).newInstance();
		String categoryModelKey = "docCategory";
		if (newInstance instanceof ISysSimpleCategoryModel) {
			categoryModelKey = "fdParent";
		}
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setModelName(fdTemplateModelName);
		String tableName = ModelUtil.getModelTableName(fdTemplateModelName);
		StringBuilder sb = new StringBuilder(String.valueOf(tableName));
		sb.append(".").append(categoryModelKey)
				.append(".fdHierarchyId like :_treeHierarchyId");
		hqlInfo.setWhereBlock(sb.toString());
		// This is a contains match on the hierarchy id, so templates in any category whose path
		// includes categoryId also match, not just direct children.
		hqlInfo.setParameter("_treeHierarchyId","%"+categoryId+"%");
		List templates=findList(hqlInfo);
		List<String> ids = new ArrayList<String>();
		if(!ArrayUtil.isEmpty(templates)){
			for (int i = 0; i < templates.size(); i++) {
				Object obj =templates.get(i);
				if(obj instanceof IBaseModel){
					IBaseModel baseModel = (IBaseModel) obj;
					ids.add(baseModel.getFdId());
				}
			}
		}
		return ids;
	}
	private static void appendDateToHq(String key, String[] params,String shortName, HQLInfo hqlInfo, Locale locale) {
		String whereBlock = hqlInfo.getWhereBlock();
		if (whereBlock == null) {
			whereBlock = "";
		}
		if (whereBlock.length() > 0) {
			whereBlock += " and ";
		}
		if (params.length > 1) { // Between
			Date values0 = new Date();
			Date values1 = new Date();
			if (StringUtil.isNull(params[0])) {
				// This writes the marker back into the caller's array, so the caller sees "min" or
				// "max" in place of an empty bound.
				params[0] = "min";
			} else {
				values0 = DateUtil.convertStringToDate(params[0], "date", locale);
				Calendar c = Calendar.getInstance();
				c.setTime(values0);
				// The start bound is moved back to 23:59:59 of the previous day. For example, a
				// start of day D becomes D-1 23:59:59, so anything stamped at or after that
				// instant matches.
				c.add(Calendar.DATE, -1);
				c.add(Calendar.HOUR, 23);
				c.add(Calendar.MINUTE, 59);
				c.add(Calendar.SECOND, 59);
				values0 = c.getTime();

			}
			if (StringUtil.isNull(params[1])) {
				params[1] = "max";
			} else {
				values1 = DateUtil.convertStringToDate(params[1], "date", locale);
				Calendar c = Calendar.getInstance();
				c.setTime(values1);
				// The end bound is pushed to 23:59:59 of the same day, so the whole end day is
				// included.
				c.add(Calendar.HOUR, 23);
				c.add(Calendar.MINUTE, 59);
				c.add(Calendar.SECOND, 59);
				values1 = c.getTime();
			}
			// If both bounds are empty, this branch still runs and compares against values1, which
			// is still the current time, giving "<= now".
			if (params[0].equalsIgnoreCase("min")) {
				whereBlock += "(" + shortName + "." + key + " <= :" + key + ") ";
				hqlInfo.setParameter(key, values1);
			} else if (params[1].equalsIgnoreCase("max")) {
				whereBlock += "(" + shortName+ "." + key + " >= :" + key + ") ";
				hqlInfo.setParameter(key, values0);
			} else {
				whereBlock += "(" + shortName + "." + key + " BETWEEN :" + key
						+ "Begin and :" + key + "End) ";
				hqlInfo.setParameter(key + "Begin", values0);
				hqlInfo.setParameter(key + "End", values1);
			}
		} else {
			whereBlock += "(" + shortName + "." + key + " = :" + key + ") ";
			// A single value is bound as a date-typed equality, not as a range.
			hqlInfo.setParameter(key, params[0], Hibernate.DATE);
		}
		hqlInfo.setWhereBlock(whereBlock);

	}

	private void buildCurrentHandlerHql(RequestContext requestInfo,HQLInfo hqlInfo) throws Exception {
		String fdCurrentHandler = requestInfo.getParameter("q.fdCurrentHandler");
		if(StringUtil.isNotNull(fdCurrentHandler)){
			StringBuffer buff = new StringBuffer();
			if(StringUtil.isNotNull(hqlInfo.getJoinBlock())){
				buff.append(hqlInfo.getJoinBlock());
			}
			// The join block is comma-separated, so this adds the log entity as a further joined
			// entity. Any existing join block is kept in front.
			buff.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog lbpmExpecterLog");

			hqlInfo.setJoinBlock(buff.toString());
			// The main query must use the alias lbpmProcess, or this condition cannot resolve.
			String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "lbpmExpecterLog.fdProcessId=lbpmProcess.fdId"
					+ " and lbpmExpecterLog.fdIsActive=:isActive"
					+ " and lbpmExpecterLog.fdHandler.fdId in(:currentHandlerIds)");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("isActive", Boolean.TRUE);
			hqlInfo.setParameter("currentHandlerIds", getOrgAndPost(fdCurrentHandler));
		}

	}

	private List getOrgAndPost(String orgId) throws Exception {
		List<String> postList = new ArrayList<String>();
		SysOrgElement org = (SysOrgElement)sysOrgElementService.findByPrimaryKey(orgId);
		List<SysOrgElement> posts = org.getFdPosts();
		for (SysOrgElement post : posts) {
			if(!postList.contains(orgId)){
				postList.add(post.getFdId());
			}
		}
		// The element's own id is always added after its post ids.
		postList.add(orgId);
		return postList;
	}



	/**
	 * Returns a JSON reason when the process cannot be handled. It returns null when no reason is
	 * found or the main document does not load. Process suspension is checked first, then each
	 * current node in order, and the first match wins.
	 */
	@Override
	public JSONObject checkValid(String processId) throws Exception {
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
		ProcessInstance processInstance = processInstanceInfo.getProcessInstance();

		IBaseModel baseModel = processServiceManager.getMainModelPerstenceService().findByPrimaryKey(processInstance.getFdId(), processInstance.getFdModelName(), true);
		if(baseModel!=null){
			String docSubject = LbpmTemplateUtil.getDocSubject(baseModel);
			if (processInstanceInfo.isSuspended()) {
				return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.processSuspend", "sys-lbpmmonitor"),processInstance.getFdModelName());
			}
			List<NodeInstanceInfo> nodeList = processInstanceInfo.getCurrentNodeInfos();
			for (NodeInstanceInfo nodeInstanceInfo : nodeList) {
				if (nodeInstanceInfo.isSuspended()) {
					return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.nodeSuspend", "sys-lbpmmonitor"),
							processInstance.getFdModelName());
				}
				// 判断节点是否为草稿
				if ((nodeInstanceInfo.getNodeDefinitionInfo().getDefinition() instanceof DraftNode)) {
					return buildJson(processId, docSubject, ResourceUtil.getString("sysLbpmMonitor.notify.draftNode", "sys-lbpmmonitor"),
							processInstance.getFdModelName());
				}
			}
		}
		return null;

	}

	private JSONObject buildJson(String processId, String docSubject,String processStatus,String fdModelName) {
		JSONObject obj = new JSONObject();
		obj.accumulate("id", processId);
		obj.accumulate("docSubject", docSubject);
		obj.accumulate("status", processStatus);
		obj.accumulate("fdModelName", fdModelName);
		return obj;
	}

	@Override
	public void updateHandler(String processIds, String targetOrgElemIds,boolean onlyModifyInValidHandler) throws Exception {
		// Ids are comma-separated. Each process is handled in turn.
		Assert.notNull(processIds,"流程Id不能为空");
		Assert.notNull(targetOrgElemIds,"新处理人不能为空");
		String[] processId = processIds.split(",");
		// The notify type is read once and used for every process.
		String notifyType = new LbpmSettingDefault().getDefaultNotifyType();
		for (String id : processId) {
			LbpmProcess lbpmProcess= (LbpmProcess) lbpmProcessService.findByPrimaryKey(id);
			List<LbpmExpecterLog> logs = expecterLogService.findActiveByProcessId(id, true);
			if(logs==null || logs.isEmpty()){
				// This throws part-way through the list. Operations for processes earlier in the
				// list have already been executed.
				throw new WorkflowRuntimeException("没有找到流程fdId:"+id+"的预计处理人日志");
			}
			List<LbpmNode> nodes = lbpmProcess.getFdNodes();
			// The same operationParam and params objects are reused for every node. activityType,
			// taskId and taskIds are overwritten before each execute call.
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", "admin_changeCurHandler");
			JSONObject params = new JSONObject();
			params.put("repHandlerIds", targetOrgElemIds);
			params.put("auditNote", "");
			params.put("notifyType", notifyType);
			for (LbpmNode node : nodes) {
				if ("shareReviewNode".equals(node.getFdNodeType()))
					continue;
				// The operation runs only for nodes that have at least one replaceable task.
				String taskIds = getReplaceTasks(logs,node.getFdFactNodeId(),onlyModifyInValidHandler);
				if(StringUtil.isNotNull(taskIds)){
					operationParam.put("activityType", node.getFdNodeType());
					operationParam.put("taskId", node.getFdId());
					params.put("taskIds", taskIds);
					operationParam.put("param", params);
					doProcessExecute(id, lbpmProcess.getFdModelName(), operationParam);
				}
			}
		}
	}

	/**
	 * Collects the task ids of active logs on the given fact node. They are joined with ";". The
	 * set drops duplicates and does not keep order.
	 */
	protected String getReplaceTasks(List<LbpmExpecterLog> logs, String fdFactId, boolean onlyModifyInValidHandler) {
		Set<String> taskIds = new HashSet<String>();
		for (LbpmExpecterLog log : logs) {
			// Every log needs a non-null fact id, or this comparison throws.
			if (!(log.getFdFactId().equals(fdFactId)))
				continue;
			if ("draftWorkitem".equals(log.getFdTaskType())) {

				logger.debug("处于起草人节点的流程不作‘修改处理人’的操作,忽略,流程fdId:"
						+ log.getFdProcessId());
				// Hitting a draft work item ends the whole scan. Tasks collected before it are
				// still returned.
				break;
			}

			if ("communicateWorkitem".equals(log.getFdTaskType())) {
				logger.debug("忽略被沟通人工作项,流程fdId:"
						+ log.getFdProcessId());
				continue;
			}
			// 被授权人不处理
			if("2".equals(log.getFdHandlerType())) {
				logger.debug("忽略被授权人无效的流程fdId:"
						+ log.getFdProcessId());
				continue;
			}
			// With the flag set, only logs whose handler counts as invalid are kept.
			if(onlyModifyInValidHandler && !isInValid(log.getFdHandler())){
				continue;
			}
			taskIds.add(log.getFdTaskId());
		}
		return StringUtil.join(taskIds, ";");
	}
	/**
	 * An unavailable element is always invalid. Type 8 is otherwise valid. Type 4 is invalid when
	 * any of its persons is unavailable. Other types are judged only by their own flag.
	 */
	private boolean isInValid(SysOrgElement fdHandler) {
		if(!fdHandler.getFdIsAvailable()){
			return true;
		}
		if(fdHandler.getFdOrgType()==8){
			return false;
		}
		if(fdHandler.getFdOrgType()==4){
			List<SysOrgElement> persons = fdHandler.getFdPersons();
			for (SysOrgElement person : persons) {
				if(!person.getFdIsAvailable()){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	@Override
	public void updateProcess(String processIds, String auditNode, String operationType,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程
			List<LbpmNode> nodes = process.getFdNodes();//获取流程的节点
			LbpmNode fdTask = null;
			// fdTask is always null here, so the first node is always used. An empty node list
			// makes get(0) throw.
			if(fdTask==null){
				fdTask=(LbpmNode)nodes.get(0);
			}
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", operationType);
			operationParam.put("activityType", fdTask.getFdNodeType());
			operationParam.put("taskId", fdTask.getFdId());
			JSONObject params = new JSONObject();
			params.put("auditNote", auditNode);
			params.put("notifyType", notifyType);
			operationParam.put("param", params);
			doProcessExecute(processId, process.getFdModelName(), operationParam);
		}
	}

	@Override
	public void updateProcessError(String processIds, String auditNode, String operationType,String rerunIfError,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程
			IBaseModel model = null;
			if (process != null) {

				// If the main document fails to load or is missing, that process is skipped
				// without logging.
				try {
					model = getBaseDao().findByPrimaryKey(process.getFdId(), process.getFdModelName(), true);
				} catch (Exception e) {
					continue;
				}
				if (model == null) {
					continue;
				}

				// Only processes still marked as erroneous and still having an error queue are
				// acted on.
				if (!process.isError()) {
					logger.debug(processId + "对应的流程不是异常流程已经被移除,忽略......");
					continue;
				}
				LbpmErrorQueue errorQueue =getErrorQueue(processId);
				if (errorQueue == null) {
					logger.debug("找不到该流程：" + processId + "对应的异常队列,忽略......");
					continue;
				}

				List<LbpmNode> nodes = process.getFdNodes();
				LbpmNode fdTask = null;
				// Prefer the node the error came from. Fall back to the first node when no fact id
				// matches.
				for (LbpmNode node : nodes) {
					if (node.getFdFactNodeId().equals(errorQueue.getFdSourceNodeFactId())) {
						fdTask = node;
						break;
					}
				}
				if(fdTask==null){
					fdTask=(LbpmNode)nodes.get(0);
				}

					JSONObject operationParam = new JSONObject();
					operationParam.put("operationType", operationType);
					operationParam.put("activityType", fdTask.getFdNodeType());
					operationParam.put("taskId", fdTask.getFdId());
					JSONObject params = new JSONObject();
					params.put("rerunIfError", rerunIfError);
					params.put("auditNote", auditNode);
					// Only the one queue entry found for this process is passed.
					params.put("errorQueueIds", errorQueue.getFdId());
					params.put("notifyType", notifyType);
					operationParam.put("param", params);
					doProcessExecute(processId, process.getFdModelName(), operationParam);
			}
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void updateProcessInvalidHandler(String processIds, String auditNode, String operationType,String notifyType) throws Exception {

		Assert.notNull(processIds,"流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);//获取流程

			// The invalid-handler list is reloaded for each id, after the process has already been
			// loaded. Ids no longer in that list are skipped.
			List<String> invalidHandlerIds = getInvalidHandler();
			if (!invalidHandlerIds.contains(processId)) {
				logger.debug(processId + "对应的流程不是处理人无效的流程已经被移除,忽略......");
				continue;
			}
			List<LbpmNode> nodes = process.getFdNodes();
			LbpmNode fdTask = null;
			// fdTask is always null here, so the operation always targets the first node.
			if(fdTask==null){
				fdTask=(LbpmNode)nodes.get(0);
			}
			JSONObject operationParam = new JSONObject();
			operationParam.put("operationType", operationType);
			operationParam.put("activityType", fdTask.getFdNodeType());
			operationParam.put("taskId", fdTask.getFdId());
			JSONObject params = new JSONObject();
			params.put("auditNote", auditNode);
			params.put("notifyType", notifyType);
			operationParam.put("param", params);
			doProcessExecute(processId, process.getFdModelName(), operationParam);

		}
	}





}

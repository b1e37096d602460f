/*
 * Tracks, for manual workflow nodes, whether a task was refused with an instruction to come back
 * to the refusing node, and which handlers had not yet acted. An inner holder lives in the
 * execution's temp parameters under one key while a task runs. It is then written as JSON into
 * per-node process parameters keyed "nodeFactId#key", with its unapproved handlers saved as temp
 * org records whose type starts with "refuse_". Later calls resume it: they read those parameters
 * back, rebuild the flags and handler list, and can delete the stored data. As an event listener
 * it marks a node instance's route RESUME when stored info has any flag set, and on task end it
 * gathers the handlers who had not acted into the holder.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmManualRefuseHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.RefuseHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * @see RefuseHolder
 *
 */
public class LbpmManualRefuseHolder implements ILbpmManualRefuseHolder, IEventListener {

	/**
	 * Prefix for the temp org type of a node's unapproved records and for the queue form of the
	 * UNAPPROVED_IDS value; for node "N5" both become "refuse_N5".
	 */
	private static final String ORG_TYPE_PREFIX = "refuse_";

	/**
	 * This and the next two keys hold the three return flags in the JSON as the strings "true" or
	 * "false", written by buildRefuseInfo and read by the check methods.
	 */
	private static final String CHECK_FLAG = "refusePassedToThisNode";

	private static final String CHECK_FLAG_ON_NODE = "refusePassedToThisNodeOnNode";

	private static final String CHECK_FLAG_ON_THE_NODE = "refusePassedToTheNode";

	/**
	 * Used as a raw key in temp parameters, where the holder object itself is stored, and also,
	 * with a node prefix, as the process parameter holding the JSON.
	 */
	private static final String REFUSE_INFO = "toRefuseThisInfo";

	private static final String NODE_FACT_ID = "toRefuseThisNodeId";

	private static final String PROCESS_TYPE = "toRefuseThisProcessType";

	private static final String NODE_TO_RETURN_BACK_ID = "toRefuseTheNodeId";

	/**
	 * JSON key for the fact id of the node where the info was stored; resolveRefuseInfo reads it
	 * into refuseToNodeFactId.
	 */
	private static final String To_Node_FACT_ID = "refuseToNodeFactId";

	/**
	 * Process parameter whose value has one of two forms handled by resumeUnapproved: a
	 * "refuse_"-prefixed org type, or temp org ids joined by ";".
	 */
	private static final String UNAPPROVED_IDS = "unapprovedIdsForRefuse";

	/**
	 * Only ever removed here, together with the other per-node parameters.
	 */
	private static final String REVIEWED_IDS = "toRefuseThisReviewedIds";

	/**
	 * When this parameter is exactly "true", a resumed "return to refuse point" is turned into
	 * "return to refuse point on node".
	 */
	private static final String REFUSE_NODE_HANDLER_CHANGE_FLAG = "toRefuseThisNodeHandlerChange";

	/**
	 * Injected through setAccessManager; used by the lookups that have only a process id and node
	 * id and no execution context.
	 */
	private AccessManager accessManager;

	/**
	 * If all three flags are null, the holder is resumed from stored parameters, which are then
	 * deleted. Otherwise each null flag counts as false and the holder is built from the current
	 * node. A resume that finds no info returns an empty holder that was never put into temp
	 * parameters.
	 */
	@Override
    public ManualRefuseHolder putIntoTempParameter(TaskExecutionContext context,
            Boolean isReturnRefusePoint, Boolean isReturnRefusePointOnNode, Boolean isReturnRefusePointOnTheNode, String returnBackToNodeId) {
		ManualRefuseHolder holder = new ManualRefuseHolder();
		if (isReturnRefusePoint == null && isReturnRefusePointOnNode == null && isReturnRefusePointOnTheNode == null) {
			holder.resume(context);
			return holder;
		}
		if (isReturnRefusePoint == null) {
			isReturnRefusePoint = Boolean.FALSE;
		}
		if (isReturnRefusePointOnNode == null) {
			isReturnRefusePointOnNode = Boolean.FALSE;
		}
		if (isReturnRefusePointOnTheNode == null) {
			isReturnRefusePointOnTheNode = Boolean.FALSE;
		}
		holder.from(context, isReturnRefusePoint, isReturnRefusePointOnNode, isReturnRefusePointOnTheNode, returnBackToNodeId);
		return holder;
	}

	@Override
    public ManualRefuseHolder putIntoTempParameter(TaskExecutionContext context) {
		return putIntoTempParameter(context, null, null, null, null);
	}

	/**
	 * Returns null when this task never put a holder into temp parameters; otherwise the holder
	 * may still skip storing (see store).
	 */
	@Override
    public RefuseHolder storedProcessParameter(TaskExecutionContext context) {
		ManualRefuseHolder holder = getManualRefuseHolder((AbstractExecutionContext) context);
		// 任务执行过程中可能并未经历回退
		if (holder != null) {
			holder.store(context);
		}
		return holder;
	}

	/**
	 * getRefuseHolder never returns null here. The temp entry and the refusing node's temp orgs
	 * are cleared only when the current node is the refusing node. The current node's process
	 * parameters and the temp orgs of refuseToNodeFactId are always removed; the latter is set
	 * only by a resume, so for a fresh holder that step does nothing.
	 */
	@Override
    public void clear(TaskExecutionContext context) {
		ManualRefuseHolder holder = getRefuseHolder(context);
		if (context.getNodeDefinition().getId().equals(holder.getRefuseNodeFactId())) {
			clearFromTempParameter(context);
			clearTempOrgs(context, holder.getRefuseNodeFactId());
		}
		holder.removeProcessParam(context);
		clearTempOrgs(context, holder.refuseToNodeFactId);
	}

	@Override
    public void clearFromTempParameter(TaskExecutionContext context) {
		context.getExecuteParameters().getTempParameters().remove(REFUSE_INFO);
	}

	/**
	 * An empty or null id is skipped, so no delete runs for the bare "refuse_" type.
	 */
	private void clearTempOrgs(TaskExecutionContext context, String nodeFactId) {
		if (StringUtil.isNull(nodeFactId)) {
			return;
		}
		context.getServiceManager().getOrgTemporaryStore().deleteTempOrgElements(ORG_TYPE_PREFIX + nodeFactId,
				context.getProcessInstance());
	}

	private ManualRefuseHolder getManualRefuseHolder(AbstractExecutionContext<?> context) {
		return (ManualRefuseHolder) getTempParam(context, REFUSE_INFO);
	}

	/**
	 * Resumes with deleteProcessParam false, so repeated calls read the same stored data and leave
	 * it in place; the result is not put into temp parameters.
	 */
	@Override
    public ManualRefuseHolder getRefuseHolder(TaskExecutionContext context) {
		ManualRefuseHolder holder = getManualRefuseHolder((AbstractExecutionContext) context);
		// 临时参数中没有时，从流程参数中恢复（不删除流程参数）
		if (holder == null) {
			holder = new ManualRefuseHolder();
			holder.resume(context, false);
		}
		return holder;
	}

	/**
	 * Returns null when the context carries no "nodeId" parameter.
	 */
	@Override
    public RefuseHolder getRefuseHolder(TaskDataContext context) {
		String nodeId = context.getParamString("nodeId");
		if (nodeId != null) {
			ManualRefuseHolder holder = new ManualRefuseHolder();
			holder.resume(context.getProcessId(), nodeId);
			return holder;
		}
		return null;
	}

	@Override
    public RefuseHolder getRefuseHolder(String processId, String nodeFactId) {
		if (nodeFactId != null) {
			ManualRefuseHolder holder = new ManualRefuseHolder();
			holder.resume(processId, nodeFactId);
			return holder;
		}
		return null;
	}

	/**
	 * Task-end events record who had not acted; every other event only adjusts the route type.
	 */
	@Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if (execution.getEvent() instanceof EndedTaskEvent) {
			setUnapprovedIfDoingRefused(execution);
		} else {
			setRouteIfDoSubmitToBack(execution);
		}
	}

	/**
	 * Reads the info stored under the current node's key; the route becomes RESUME if any of the
	 * three flags is "true".
	 */
	private void setRouteIfDoSubmitToBack(EventExecutionContext execution) {
		String infoKey = getParamKey((AbstractExecutionContext) execution, REFUSE_INFO);
		String info = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),
				infoKey);
		if (info != null) {
			JSONObject refuseInfo = JSONObject.fromObject(info);
			boolean isResume = checkReturnRefusePoint(refuseInfo) || checkReturnRefusePointOnNode(refuseInfo)
					|| checkReturnRefusePointOnTheNode(refuseInfo);
			if (isResume) {
				execution.getNodeInstance().setFdRouteType("RESUME");
			}
		}
	}

	/**
	 * Does nothing when no holder is in temp parameters. The current user is added first and the
	 * remaining expected handlers after, and this order matters: store numbers the records by list
	 * index, and sortTempOrgs later restores it.
	 */
	private void setUnapprovedIfDoingRefused(EventExecutionContext execution) {
		ManualRefuseHolder holder = getManualRefuseHolder((AbstractExecutionContext) execution);
		if (holder == null) {
			return;
		}
		recordUnapproved(holder, execution, UserUtil.getUser());
		List<LbpmExpecterLog> remainders = getUnapprovedLogs(execution);
		for (LbpmExpecterLog remainder : remainders) {
			recordUnapproved(holder, execution, remainder.getFdHandler());
		}
	}

	private void recordUnapproved(ManualRefuseHolder holder, EventExecutionContext execution,
			SysOrgElement element) {
		recordUnapproved(holder, createTempOrg((AbstractExecutionContext) execution, element));
	}

	/**
	 * Flushes first so pending changes are visible to the named query. Log entries whose handler
	 * type is "2" are left out. An empty result still yields an empty list, never null.
	 */
	private List<LbpmExpecterLog> getUnapprovedLogs(EventExecutionContext execution) {
		AccessManager access = execution.getAccessManager();
		access.flush();
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("fdProcessId", execution.getProcessInstance().getFdId());
		params.put("fdFactId", execution.getNodeDefinition().getId());
		params.put("fdTaskType", execution.getWorkitem().getFdActivityType());
		List<LbpmExpecterLog> logs = access.find("LbpmExpecterLog.findByProcessIdFactIdTaskType", params);
		List<LbpmExpecterLog> resultLogs = new ArrayList<LbpmExpecterLog>();
		for (LbpmExpecterLog log : logs) {
			if ("2".equals(log.getFdHandlerType())) {
				continue;
			}
			resultLogs.add(log);
		}
		return resultLogs.size() == 0 ? new ArrayList<LbpmExpecterLog>() : resultLogs;
	}

	/**
	 * Non-static so it can use the outer accessManager and key helpers. A fresh instance has all
	 * flags false and empty lists.
	 */
	private class ManualRefuseHolder implements RefuseHolder {

		private boolean returnRefusePoint = false;

		private boolean returnRefusePointOnNode = false;

		private boolean returnRefusePointOnTheNode = false;

		/**
		 * Only set by from; a resumed holder leaves it null.
		 */
		private AbstractManualNode node = null;

		private String nodeFactId = null;

		private String nodeProcessType = null;

		private String refuseToNodeFactId = null;

		private String nodeToReturnBackId = null;
		
		/**
		 * Parallel to unapprovedOrgs: recordUnapproved appends to both, so index i in each refers
		 * to the same handler.
		 */
		private List<LbpmTempOrg> unapproveds = new ArrayList<LbpmTempOrg>();

		private List<SysOrgElement> unapprovedOrgs = new ArrayList<SysOrgElement>();

		/**
		 * An empty returnBackToNodeId cancels the "on the node" flag. The node ids are captured
		 * only if some flag stays true. The holder is put into temp parameters in every case.
		 */
		public void from(TaskExecutionContext context, boolean isReturnRefusePoint, boolean isReturnRefusePointOnNode, boolean isReturnRefusePointOnTheNode,
		        String returnBackToNodeId) {
			returnRefusePoint = isReturnRefusePoint;
			returnRefusePointOnNode = isReturnRefusePointOnNode;
			returnRefusePointOnTheNode = isReturnRefusePointOnTheNode;
			if (StringUtil.isNull(returnBackToNodeId)) {
				returnRefusePointOnTheNode = false;
			}
			if (returnRefusePoint || returnRefusePointOnNode || returnRefusePointOnTheNode) {
				node = (AbstractManualNode) context.getNodeDefinition();
				nodeFactId = node.getId();
				nodeProcessType = String.valueOf(node.getProcessType());
				nodeToReturnBackId = returnBackToNodeId;
			}
			putIntoTempParameter(context);
		}

		public void resume(TaskExecutionContext context) {
			resume(context, true);
		}

		/**
		 * Returns early, leaving the holder empty and not in temp parameters, when no info is
		 * stored or the info has no flag set.
		 */
		public void resume(TaskExecutionContext context, boolean deleteProcessParam) {
			String refuseInfo = getProcessParam(context, REFUSE_INFO);
			if (refuseInfo == null) {
				return;
			}
			if (!resolveRefuseInfo(refuseInfo)) {
				return;
			}
			// 只有驳回到当前节点才需要判断节点处理人是否发生变化
			if (returnRefusePoint) {
				String toRefuseThisNodeHandlerChange = getProcessParam(context, REFUSE_NODE_HANDLER_CHANGE_FLAG);
				// Any value other than exactly "true" leaves the flags as read.
				if (StringUtil.isNotNull(toRefuseThisNodeHandlerChange) && "true".equals(toRefuseThisNodeHandlerChange)) {
					returnRefusePoint = false;
					returnRefusePointOnNode = true;
				}
			}
			resumeUnapproved(context);
			// On the deleting path, stored parameters and the restored temp org records are
			// removed, and the holder moves into temp parameters so the rest of the task still
			// sees it.
			if (deleteProcessParam) {
				removeProcessParam(context);
				deleteUnapprovedFromDb(context);
				putIntoTempParameter(context);
			}

		}

		/**
		 * Flags are only ever set to true here, never cleared, so it expects a fresh holder. If no
		 * flag is set it returns false and changes no field. nodeToReturnBackId is read only when
		 * the "on the node" flag is set.
		 */
		private boolean resolveRefuseInfo(String refuseInfo) {
			JSONObject info = JSONObject.fromObject(refuseInfo);
			boolean isReturnRefusePoint = checkReturnRefusePoint(info);
			boolean isReturnRefusePointOnNode = checkReturnRefusePointOnNode(info);
			boolean isReturnRefusePointOnTheNode = checkReturnRefusePointOnTheNode(info);
			if (isReturnRefusePoint || isReturnRefusePointOnNode || isReturnRefusePointOnTheNode) {
				if (checkReturnRefusePoint(info)) {
					returnRefusePoint = true;
				}
				if (checkReturnRefusePointOnNode(info)) {
					returnRefusePointOnNode = true;
				}
				if (checkReturnRefusePointOnTheNode(info)) {
					returnRefusePointOnTheNode = true;
					nodeToReturnBackId = getParamStringValue(info, NODE_TO_RETURN_BACK_ID);
				}
				nodeFactId = getParamStringValue(info, NODE_FACT_ID);
				nodeProcessType = getParamStringValue(info, PROCESS_TYPE);
				refuseToNodeFactId = getParamStringValue(info, To_Node_FACT_ID);
				return true;
			}
			return false;
		}

		/**
		 * Looks up temp orgs typed for the current node, so it finds only records stored under
		 * this node's id.
		 */
		private void resumeUnapproved(TaskExecutionContext context) {
			String unapprovedIdToUses = getProcessParam(context, UNAPPROVED_IDS);
			if (unapprovedIdToUses != null) {
				resumeUnapproved(unapprovedIdToUses, findTempOrgs(context));
			}
		}

		/**
		 * 将未办人员队列按照队列顺序来排序
		 * 
		 * @param tempOrgs
		 */
		private void sortTempOrgs(List<LbpmTempOrg> tempOrgs) {
			Comparator<LbpmTempOrg> comp = new Comparator<LbpmTempOrg>() {
				@Override
				public int compare(LbpmTempOrg tempOrg1, LbpmTempOrg tempOrg2) {
					String fdTaskId1 = tempOrg1.getFdTaskId();
					String fdTaskId2 = tempOrg2.getFdTaskId();
					if (StringUtil.isNull(fdTaskId1) || StringUtil.isNull(fdTaskId2)) {
						return 0;
					}
					Integer order1 = Integer.valueOf(fdTaskId1);
					Integer order2 = Integer.valueOf(fdTaskId2);
					return order1.compareTo(order2);
				}
			};
			Collections.sort(tempOrgs, comp);
		}

		/**
		 * Queue form: "refuse_N5" restores every temp org of exactly that type in task-id order.
		 * List form: "a;b" restores ids a then b in that order, and ids that match no loaded
		 * record are skipped.
		 */
		private void resumeUnapproved(String unapprovedIds, List<LbpmTempOrg> tempOrgs) {
			if (unapprovedIds.startsWith(ORG_TYPE_PREFIX)) {
				// 队列，第一个或者所有
				sortTempOrgs(tempOrgs);
				for (LbpmTempOrg tempOrg : tempOrgs) {
					if (tempOrg.getFdOrgType().equals(unapprovedIds)) {
						recordUnapproved(this, tempOrg);
					}
				}
				return;
			}
			String[] unapprovedIdList = unapprovedIds.split(";");
			for (String unapprovedId : unapprovedIdList) {
				LbpmTempOrg tempOrg = findTempOrg(unapprovedId, tempOrgs);
				if (tempOrg != null) {
					recordUnapproved(this, tempOrg);
				}
			}
		}

		/**
		 * Queries by the current process and node, the same pair store used to type the records.
		 */
		private List<LbpmTempOrg> findTempOrgs(TaskExecutionContext context) {
			String processId = context.getProcessInstance().getFdId();
			return findTempOrgs(processId, context.getNodeDefinition().getId());
		}

		private LbpmTempOrg findTempOrg(String findId, List<LbpmTempOrg> tempOrgs) {
			for (LbpmTempOrg tempOrg : tempOrgs) {
				if (tempOrg.getFdId().equals(findId)) {
					return tempOrg;
				}
			}
			return null;
		}

		/**
		 * Deletes only the records restored into this holder, not every record of the node's type.
		 */
		private void deleteUnapprovedFromDb(TaskExecutionContext context) {
			AccessManager access = context.getAccessManager();
			for (LbpmTempOrg unapproved : unapproveds) {
				access.delete(unapproved);
			}
		}

		/**
		 * Clears all four per-node parameters under the current node's key.
		 */
		private void removeProcessParam(TaskExecutionContext context) {
			removeProcessParam(context, REFUSE_INFO);
			removeProcessParam(context, UNAPPROVED_IDS);
			removeProcessParam(context, REFUSE_NODE_HANDLER_CHANGE_FLAG);
			removeProcessParam(context, REVIEWED_IDS);
		}

		/**
		 * 根据流程ID以及主节点ID，重新获取驳回信息
		 */
        public void resume(String processId, String nodeId) {
			// 加载参数
			Map<String, String> params = getProcessParameter(processId, nodeId);
			// 还原驳回前的人员信息
			String refuseInfo = params.get(getProcessParamKey(nodeId, REFUSE_INFO));
			if (refuseInfo == null) {
				return;
			}
			if (!resolveRefuseInfo(refuseInfo)) {
				return;
			}
			// 只有驳回到当前节点才需要判断节点处理人是否发生变化
			if (returnRefusePoint) {
				String toRefuseThisNodeHandlerChange = params
						.get(getProcessParamKey(nodeId, REFUSE_NODE_HANDLER_CHANGE_FLAG));
				if (StringUtil.isNotNull(toRefuseThisNodeHandlerChange)
						&& "true".equals(toRefuseThisNodeHandlerChange)) {
					returnRefusePoint = false;
					returnRefusePointOnNode = true;
				}
			}
			// 读取未办人员
			String unapprovedIds = params.get(getProcessParamKey(nodeId, UNAPPROVED_IDS));
			if (unapprovedIds != null) {
				resumeUnapproved(unapprovedIds, findTempOrgs(processId, nodeId));
			}
		}

		/**
		 * Loads the three keys in one query. A key with no stored row is simply absent, so callers
		 * get null from get.
		 */
		private Map<String, String> getProcessParameter(String processId, String nodeFactId) {
			Map<String, String> rtnMap = new HashMap<String, String>();
			List<String> keys = new ArrayList<String>();
			keys.add(getProcessParamKey(nodeFactId, REFUSE_INFO));
			keys.add(getProcessParamKey(nodeFactId, UNAPPROVED_IDS));
			keys.add(getProcessParamKey(nodeFactId, REFUSE_NODE_HANDLER_CHANGE_FLAG));
			Map<String, Object> paramInfo = new HashMap<String, Object>();
			paramInfo.put("processId", processId);
			paramInfo.put("fdKeys", keys);
			List<LbpmProcessParameter> parameters = accessManager
					.find("LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
			if (parameters != null) {
				for (LbpmProcessParameter parameter : parameters) {
					rtnMap.put(parameter.getFdKey(), parameter.getFdValue());
				}
			} else {
				return rtnMap;
			}
			return rtnMap;
		}

		/**
		 * Does nothing when no flag is set, or when the current node is the refusing node itself,
		 * so info is written only by a later node. The JSON goes under the current node's key.
		 * UNAPPROVED_IDS is written only if there were unapproved handlers, and always in queue
		 * form for the current node.
		 */
		public void store(TaskExecutionContext context) {
			if (!returnRefusePoint && !returnRefusePointOnNode && !returnRefusePointOnTheNode) {
				return;
			}
			String currentNodeFactId = context.getNodeDefinition().getId();
			if (currentNodeFactId.equals(nodeFactId)) {
				return;
			}
			addProcessParam(context, REFUSE_INFO, buildRefuseInfo(context));
			if (unapproveds.size() > 0) {
				for (int i = 0; i < unapproveds.size(); i++) {
					LbpmTempOrg unapproved = unapproveds.get(i);
					// Stores the list index as a string; the third handler gets "2", which
					// sortTempOrgs parses back to keep the queue order.
					unapproved.setFdTaskId(i + "");
					/**
					 * 由于实体管理器才不同事务线程间会相互影响，而数据库由于事务隔离的原因，其他线程可能会获取不到实体
					 * 所以需要提交
					 */
					updateTempOrg(context, unapproved);
				}
				addProcessParam(context, UNAPPROVED_IDS, ORG_TYPE_PREFIX + context.getNodeDefinition().getId());
				return;
			}
		}

		/**
		 * The current node id goes in as the refuse-to id, which a later resume reads back into
		 * refuseToNodeFactId.
		 */
		private String buildRefuseInfo(TaskExecutionContext context) {
			JSONObject info = new JSONObject();
			info.put(CHECK_FLAG, String.valueOf(returnRefusePoint));
			info.put(CHECK_FLAG_ON_NODE, String.valueOf(returnRefusePointOnNode));
			info.put(CHECK_FLAG_ON_THE_NODE, String.valueOf(returnRefusePointOnTheNode));
			info.put(NODE_FACT_ID, nodeFactId);
			info.put(PROCESS_TYPE, nodeProcessType);
			info.put(NODE_TO_RETURN_BACK_ID, nodeToReturnBackId);
			info.put(To_Node_FACT_ID, context.getNodeDefinition().getId());
			return info.toString();
		}

		@Override
		public boolean isReturnRefusePoint() {
			return returnRefusePoint;
		}

		@Override
		public boolean isReturnRefusePointOnNode() {
			return returnRefusePointOnNode;
		}

		@Override
		public boolean isReturnRefusePointOnTheNode() {
			return returnRefusePointOnTheNode;
		}

		@Override
		public String getRefuseNodeFactId() {
			return nodeFactId;
		}

		@Override
		public String getRefuseToNodeFactId() {
			return refuseToNodeFactId;
		}

		@Override
		public String getRefuseToTheNodeFactId() {
			return nodeToReturnBackId;
		}

		@Override
		public List<SysOrgElement> getUnapproveds() {
			return unapprovedOrgs;
		}

		/**
		 * 只有退回或驳回的重复或者回退的节点打回才能算是一次回退
		 * 
		 * @param node
		 * @return
		 */
		@Override
		public boolean isRefuseNode(AbstractManualNode node) {
			String nodeProcessTypeToUse = String.valueOf(node.getProcessType());
			if ((node.getId().equals(nodeFactId) && nodeProcessTypeToUse.equals(nodeProcessType))
					|| node.getId().equals(nodeToReturnBackId)) {
				return true;
			}
			return false;
		}

		/**
		 * Returns an empty list rather than null when the query returns null.
		 */
		private List<LbpmTempOrg> findTempOrgs(String processId, String nodeFactId) {
			Map<String, String> params = new HashMap<String, String>(2);
			params.put("processId", processId);
			params.put("orgType", ORG_TYPE_PREFIX + nodeFactId);
			List<LbpmTempOrg> results = accessManager.find("LbpmTempOrg.findByProcessIdAndType", params);
			return results == null ? new ArrayList<LbpmTempOrg>() : results;
		}

		/**
		 * Fills in the org type from the current node only when it is empty, so records created by
		 * createTempOrg get "refuse_" plus this node's id.
		 */
		private String updateTempOrg(TaskExecutionContext context, LbpmTempOrg tempOrg) {
			if (StringUtil.isNull(tempOrg.getFdOrgType())) {
				tempOrg.setFdOrgType(ORG_TYPE_PREFIX + context.getNodeDefinition().getId());
			}
			context.getAccessManager().update(tempOrg);
			context.getAccessManager().flush();
			return tempOrg.getFdId();
		}

		/**
		 * Stores under the raw REFUSE_INFO key, the same key getManualRefuseHolder and
		 * clearFromTempParameter use.
		 */
		private void putIntoTempParameter(TaskExecutionContext context) {
			ExecutionParameters excutionParams = context.getExecuteParameters();
			excutionParams.getTempParameters().put(REFUSE_INFO, this);
		}

		/**
		 * These three helpers key by the current node, so they reach only parameters stored by
		 * that node's store call.
		 */
		private String getProcessParam(TaskExecutionContext context, String key) {
			return context.getProcessParameters()
					.getInstanceParamValue(context.getProcessInstance(), getParamKey((AbstractExecutionContext) context, key));
		}

		private void addProcessParam(TaskExecutionContext context, String key, String value) {
			String paramKey = getParamKey((AbstractExecutionContext) context, key);
			context.getProcessParameters().addInstanceParamValue(context.getProcessInstance(), paramKey, value);
		}

		private void removeProcessParam(TaskExecutionContext context, String key) {
			context.getProcessParameters().removeInstanceParam(context.getProcessInstance(),
					getParamKey((AbstractExecutionContext) context, key));
		}
	}

	/**
	 * Appends to both parallel lists at once, keeping their indexes aligned.
	 */
	private void recordUnapproved(ManualRefuseHolder holder, LbpmTempOrg tempOrg) {
		holder.unapproveds.add(tempOrg);
		holder.unapprovedOrgs.add(tempOrg.getFdOrg());
	}

	private Object getTempParam(AbstractExecutionContext<?> context, String key) {
		return context.getExecuteParameters().getTempParameters().get(key);
	}

	/**
	 * Sets only the process and org; the org type and task id are filled in later by store through
	 * updateTempOrg.
	 */
	private LbpmTempOrg createTempOrg(AbstractExecutionContext<?> context, SysOrgElement element) {
		LbpmTempOrg tempOrg = new LbpmTempOrg();
		tempOrg.setFdProcessId(context.getProcessInstance().getFdId());
		tempOrg.setFdOrg(element);
		return tempOrg;
	}

	/**
	 * Boolean.valueOf ignores case, so "TRUE" counts as set; a missing key or any other text
	 * counts as false.
	 */
	private boolean checkReturnRefusePoint(JSONObject refuseInfo) {
		String checkFlag = getParamStringValue(refuseInfo, CHECK_FLAG);
		if (checkFlag != null && Boolean.valueOf(checkFlag)) {
			return true;
		}
		return false;
	}

	private boolean checkReturnRefusePointOnNode(JSONObject refuseInfo) {
		String checkFlag = getParamStringValue(refuseInfo, CHECK_FLAG_ON_NODE);
		if (checkFlag != null && Boolean.valueOf(checkFlag)) {
			return true;
		}
		return false;
	}

	private boolean checkReturnRefusePointOnTheNode(JSONObject refuseInfo) {
		String checkFlag = getParamStringValue(refuseInfo, CHECK_FLAG_ON_THE_NODE);
		if (checkFlag != null && Boolean.valueOf(checkFlag)) {
			return true;
		}
		return false;
	}

	private String getParamKey(AbstractExecutionContext<?> context, String key) {
		return getProcessParamKey(context.getNodeDefinition().getId(), key);

	}

	/**
	 * Builds per-node parameter names; node "N5" and REFUSE_INFO give "N5#toRefuseThisInfo".
	 */
	private String getProcessParamKey(String nodeFactId, String key) {
		return nodeFactId + "#" + key;
	}

	private String getParamStringValue(JSONObject json, String key) {
		return getParamValue(json, key, String.class);
	}

	private <T> T getParamValue(JSONObject json, String key, Class<T> clazz) {
		return json.containsKey(key) ? getJsonValue(json, key, clazz) : null;
	}

	/**
	 * Treats a JSON null and the literal text "null" as null. A value of another type makes
	 * clazz.cast throw ClassCastException, for example a number read as String.
	 */
	private <T> T getJsonValue(JSONObject json, String key, Class<T> clazz) {
		Object value = json.get(key);
		if (value == null || value instanceof JSONNull || "null".equals(value)) {
			return null;
		}
		return clazz.cast(value);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}

/*
 * Wraps one runtime node of a process instance and answers, for the current user, which operations
 * each role may run on it (handler, drafter, admin, node privilege holder, history handler, branch
 * admin), whether the node is suspended and whether the user handles it. Most answers are worked
 * out once and cached. Definition info, review script and handler list live in fields here;
 * per-role operation lists and the node-admin flag are stored through TempDataAccess keyed by the
 * node; the review-handler flag is kept in a request attribute when a servlet request exists.
 * Every role list except the handler one comes from loadOperationInfos, after lock state from
 * ExecutionLocker and the ProcessInstanceInfo role flags have been checked.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.api.NodeInstanceHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.InternalProcessInfoLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.nlpcn.commons.lang.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>
 * 节点运行期信息
 * </p>
 * 
 */
public class NodeInstanceInfo implements NodeInstanceHolder {

	private static Logger logger = LoggerFactory
			.getLogger(NodeInstanceInfo.class);

	private final InternalProcessInfoLoader loader;

	private final LbpmNode node;

	private final ProcessInstanceInfo processInfo;

	private ConcurrentFinder concurrentFinder;

	private NodeDefinitionInfo definitionInfo;

	/**
	 * Resolved on first call of getReviewJs; an empty string means the node type has no review
	 * script.
	 */
	private String reviewJs;

	/**
	 * Null until getHandlerWrokitemInfos first runs, then holds the result for the life of this
	 * object.
	 */
	private List<WorkitemInstanceInfo> handlerInfos;

	public NodeInstanceInfo(InternalProcessInfoLoader loader, LbpmNode node,
			ProcessInstanceInfo processInfo) {
		this.loader = loader;
		this.node = node;
		this.processInfo = processInfo;
		concurrentFinder = (ConcurrentFinder) SpringBeanUtil
				.getBean("concurrentFinder");

	}

	@Override
	public ProcessInstanceInfo getProcessInstanceInfo() {
		return processInfo;
	}

	@Override
	public NodeInstance getNodeInstance() {
		return node;
	}

	@Override
	public NodeDefinitionInfo getNodeDefinitionInfo() {
		// Looked up once by the node's activity id in the process definition and reused
		// afterwards.
		if (definitionInfo == null) {

			definitionInfo = processInfo.getProcessDefinitionInfo()
					.getNodeInfo(node.getFdActivityId());
		}
		return definitionInfo;
	}

	public String getReviewJs() {
		if (reviewJs == null) {
			String modelName = processInfo.getProcessInstance().getFdModelName();
			// The node type is chosen by activity type together with the process model name. A
			// null script is stored as "" so the null check above does not repeat the lookup on
			// every call.
			reviewJs = NodeTypeManager.getInstance()
					.getType(node.getFdActivityType(), modelName)
					.getNodeDescType().getReviewJs();
			if (reviewJs == null) {
				reviewJs = "";
			}
		}
		return reviewJs;
	}

	/**
	 * Builds a new list on each call, not cached, keeping the process's current workitems that sit
	 * on this node; workitems with no node are skipped.
	 */
	public List<WorkitemInstance> getCurrentNodeWorkitems() {
		List<WorkitemInstance> workitems = new ArrayList<>();
		for (WorkitemInstance workitem : processInfo.getCurrentWorkitems()) {
			if (workitem.getFdNode() != null
					&& workitem.getFdNode().equals(node)) {
				workitems.add(workitem);
			}
		}
		return workitems;
	}

	@Override
	public List<WorkitemInstanceInfo> getHandlerWrokitemInfos() {
		// For node definitions other than ManualNodeDefinition or JoinNode the cached list stays
		// empty. A workitem is kept only if it is on this node, the process still has an execution
		// for it, the loader treats the current user as its handler, it is not locked, and it
		// yields at least one operation.
		if (handlerInfos == null) {
			handlerInfos = new ArrayList<>();

			NodeDefinition nodeDefinition = getNodeDefinitionInfo()
					.getDefinition();
			if (nodeDefinition instanceof ManualNodeDefinition
					|| nodeDefinition instanceof JoinNode) {
				List<LbpmWorkitem> workitems = ((LbpmProcess) processInfo.getProcessInstance())
						.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					// This local shadows the field, so the comparison below uses this.node for the
					// instance's own node.
					LbpmNode node = workitem.getFdNode();
					if (node != null && node.equals(this.node)
							&& processInfo.hasExecution(workitem, this.node.getFdProcess())
							&& loader.isHandler(workitem)) {
						if(!isLocked(workitem)) {
							WorkitemInstanceInfo info = new WorkitemInstanceInfo(loader, workitem, this);
							if (!info.getOperationInfos().isEmpty()) {
								handlerInfos.add(info);
							}
						}
					}
				}
			}
		}
		return handlerInfos;
	}

	public List<OperationInfo> getDrafterOperationInfos() {
		// A null result from TempDataAccess means not yet computed. Empty lists are stored too, so
		// a refused role is not evaluated again.
		List<OperationInfo> results = TempDataAccess.getDrafterOperationInfos(node);
		if (results == null) {
			// Drafter operations exist only on manual nodes that are not locked, and only when the
			// current user is the drafter.
			if (getNodeDefinitionInfo().getDefinition() instanceof ManualNodeDefinition
					&& (!isLocked(node) && processInfo.isDrafter())) {
				results = loadOperationInfos("drafter");
			} else {
				results = new ArrayList<>();
			}
			TempDataAccess.setDrafterOperationInfos(node, results);
		}
		return results;
	}

	public List<OperationInfo> getAdminOperationInfos() {
		List<OperationInfo> results = TempDataAccess.getAdminOperationInfos(node);
		if (results == null) {
			// An optimistic lock hides admin operations unless the process is in error. An admin
			// of an errored process therefore still gets them while the lock holds.
			if ((isOptimismLocked(node) && (!processInfo.isError()))
					|| !processInfo.isAdmin()) {
				results = new ArrayList<>();
			} else {
				results = loadOperationInfos("admin");
			}
			TempDataAccess.setAdminOperationInfos(node, results);
		}
		return results;
	}

	/* 根据是否存在特权处理人 来加入特权操作,而不是管理员 */
	public List<OperationInfo> getAdminNodeOperationInfos() {
		// Shares the admin slot in TempDataAccess with getAdminOperationInfos, so whichever runs
		// first fills it for the other. Unlike the other getters, a cached empty list is computed
		// again here.
		List<OperationInfo> results = TempDataAccess.getAdminOperationInfos(node);
		if (results == null || results.size() == 0) {
			if (results == null) {
				results = new ArrayList<>();
			}
			if ((isOptimismLocked(node) && (!processInfo.isError()))
					|| !isNodeAdmin()) {
				results = new ArrayList<>();
			} else {
				List<OperationInfo> operationInfoList = loadOperationInfos("admin");
				// The node's detail XML acts as a filter on the admin operations. With
				// modifyNodeHandler="true" and urgeHandler missing, only the
				// admin_changeCurHandler operation is kept and admin_press is dropped.
				Document nodeDocument = XMLUtils.parse(getNodeDefinitionInfo().getDetailXml());
				Node rootNode = nodeDocument.getFirstChild();
				String modifyNodeHandler = XMLUtils.getAttrValue(rootNode, "modifyNodeHandler");
				String urgeHandler = XMLUtils.getAttrValue(rootNode, "urgeHandler");
				for (OperationInfo info : operationInfoList) {
					if ("true".equals(modifyNodeHandler)
							&& "admin_changeCurHandler".equals(info.getType())) {
						results.add(info);
					}
					if ("true".equals(urgeHandler)
							&& "admin_press".equals(info.getType())) {
						results.add(info);
					}
				}
			}
			TempDataAccess.setAdminOperationInfos(node, results);
		}
		return results;
	}

	public List<OperationInfo> getHistoryhandlerOperationInfos() {
		List<OperationInfo> results = TempDataAccess.getHistoryhandlerOperationInfos(node);
		if (results == null) {
			// History-handler operations need a manual node or a node whose type is marked as a
			// join, an unlocked node, and a user flagged as history handler.
			if (!((getNodeDefinitionInfo().getDefinition() instanceof ManualNodeDefinition) || isJoinNode())
					|| isLocked(node)
					|| !processInfo.isHistoryhandler()) {
				results = new ArrayList<>();
			} else {
				results = loadOperationInfos("historyhandler");
			}
			TempDataAccess.setHistoryhandlerOperationInfos(node, results);
		}
		return results;
	}

	public List<OperationInfo> getBranchAdminOperationInfos() {
		List<OperationInfo> results = TempDataAccess.getBranchAdminOperationInfos(node);
		if (results == null) {
			// Branch-admin operations also need an enclosing concurrent execution, found through
			// getSplitNode.
			if ((isOptimismLocked(node) && (!processInfo.isError()))
					|| !processInfo.isBranchAdmin()
					|| getSplitNode() == null) {
				results = new ArrayList<>();
			} else {
				results = loadOperationInfos("branchadmin");
			}
			TempDataAccess.setBranchAdminOperationInfos(node, results);
		}
		return results;
	}

	/**
	 * Starts from the node's execution, climbs to the nearest ancestor in the "concurrent" state,
	 * and returns the process-definition activity that this execution points at. Returns null when
	 * there is no execution or no concurrent ancestor.
	 */
	private NodeDefinition getSplitNode() {
		OperationCheckerParameters checkParam = new OperationCheckerParameters(node, this);
		Execution execution = checkParam.getExecution();
		execution = getConcurrentExecution(execution);
		if (execution != null) {
			return getNodeDefinitionInfo().getDefinition().getProcessDefinition()
					.findActivity(execution.getFdActivityId());
		}
		return null;
	}

	/**
	 * The starting execution is checked itself before its parents are. A null start returns null
	 * at once.
	 */
	private Execution getConcurrentExecution(Execution exeution) {
		Execution current = exeution;
		while (current != null) {
			if ("concurrent".equals(current.getFdState())) {
				return current;
			}
			current = current.getFdParent();
		}
		return null;
	}

	/**
	 * Detects a join by the unique mark of the node type's task description, not by the definition
	 * class that other checks use.
	 */
	private boolean isJoinNode() {
		String modelName = processInfo.getProcessInstance().getFdModelName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(node.getFdActivityType(), modelName);
		INodeDesc desc = nodeType.getNodeDescType().getTaskDesc();
		return "joinNodeDesc".equals(desc.getUniqueMark());
	}

	public boolean isNodeAdmin() {
		// The Boolean has three states: null means not yet decided, otherwise it is the cached
		// answer for this node.
		Boolean isNodeAdmin = TempDataAccess.isNodeAdmin(node);
		if (isNodeAdmin == null) {
			Document nodeDocument = XMLUtils.parse(getNodeDefinitionInfo().getDetailXml());
			Node rootNode = nodeDocument.getFirstChild();
			String selectType = XMLUtils.getAttrValue(rootNode, "nodePrivilegeSelectType", "");
			String nodePrivilegeIds = XMLUtils.getAttrValue(rootNode, "nodePrivilegeIds", "");
			// A node with no privilege ids is never a node-admin, and that answer is cached before
			// any lookup runs.
			if (StringUtil.isBlank(nodePrivilegeIds)) {
				TempDataAccess.setNodeAdmin(node, Boolean.FALSE);
				return false;
			}
			AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
			List<SysOrgElement> result = new ArrayList<>();
			// An unknown select type leaves the result empty and so yields false.
			switch (selectType) {
			case "org":
				try {
					Map<String, Object> params = new HashMap<>();
					params.put("processInstanceId", processInfo.getProcessInstance().getFdId());
					params.put("nodeFactId", node.getFdFactNodeId());
					params.put("attributeName", "nodePrivilegeIds");

					// Loads the runtime handler definitions stored for this process, this node's
					// fact id and the attribute nodePrivilegeIds.
					List<LbpmRtNodeHandlersDefine> defines = accessManager.find("LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttribute", params);

					ProcessServiceManager manager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
					IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
					ILbpmOrgAttributeParseService orgParseService = manager.getOrgAttributeParseService();
					// The business model is loaded once. When it is missing, no definition is
					// resolved and the result stays empty.
					IBaseModel baseModel = baseDao.findByPrimaryKey(processInfo.getProcessInstance().getFdModelId(),
							processInfo.getProcessInstance().getFdModelName(), false);

					for (LbpmRtNodeHandlersDefine h : defines) {
						if (baseModel != null) {
							// Each stored handler is expanded to concrete org elements against the
							// business model and process identity, scoped to that definition's
							// fact node id.
							OrgAttributeInfo attributeInfo = new OrgAttributeInfo(selectType, h.getFdHandler().getFdId(), baseModel,
									processInfo.getProcessInstance().getFdIdentity());
							attributeInfo.setNodeId(h.getFdFactId());
							result.addAll(orgParseService.parseOrgAttributeInfo(attributeInfo));
						}
					}
				} catch (Exception e) {
					// A failure keeps whatever elements were collected before it, and the check
					// below runs on that partial list.
					logger.error("节点特权人查询数据库出错", e);
				}
				break;
			case "formula":
				try {
					Class modelClass = ClassUtils.forName(processInfo.getProcessInstance().getFdModelName());
					IBaseModel mainModel = accessManager.get(modelClass, processInfo.getProcessInstance().getFdModelId());

					ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");

					IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(mainModel));
					ruleProvider.addRuleParser(LbpmFunction.class.getName());
					RuleFact fact = new RuleFact(mainModel);
					// In formula mode the nodePrivilegeIds attribute holds the script itself. It
					// is evaluated against the main model and expected to return a SysOrgElement
					// array, which is then used as a List.
					fact.setScript(nodePrivilegeIds);
					fact.setReturnType(SysOrgElement.class.getName() + "[]");
					result = (List) ruleProvider.executeRules(fact);
				} catch (Exception e) {
					logger.error("公式解析节点特权人处理人出错", e);
				}
				break;
			default:
				break;
			}
			// The verdict of UserUtil.checkUserModels on the collected elements is cached per node
			// and returned.
			if (UserUtil.checkUserModels(result)) {
				TempDataAccess.setNodeAdmin(node, Boolean.TRUE);
				return Boolean.TRUE;
			} else {
				TempDataAccess.setNodeAdmin(node, Boolean.FALSE);
				return Boolean.FALSE;
			}
		} else {
			return isNodeAdmin;
		}
	}

	/**
	 * Returns an empty list when the checker parameters have no execution. Otherwise each
	 * operation type registered for this node definition, model name and role is offered, in the
	 * manager's order, and kept only if its behaviour accepts the user and returns non-null info.
	 */
	private List<OperationInfo> loadOperationInfos(String handlerType) {
		List<OperationInfo> results = new ArrayList<>();

		OperationCheckerParameters checkParam = new OperationCheckerParameters(
				node, this);
		if (checkParam.getExecution() == null) {
			return results;
		}
		List<OperationType> operationTypes = OperationTypeManager.getInstance()
				.getOperationsByNode(checkParam.getNodeDefinition(),
						checkParam.getProcess().getFdModelName(), handlerType);
		for (OperationType operationType : operationTypes) {
			IOperationBehaviour behaviour = (IOperationBehaviour) operationType.getBehaviour();
			if (behaviour.checkUser(checkParam)) {
				OperationInfo info = behaviour.getOperationInfo(checkParam);
				if (info != null) {
					results.add(info);
				}
			}
		}
		return results;
	}

	/**
	 * A full lock, used to refuse handler, drafter and history-handler operations.
	 */
	private boolean isLocked(TaskInstance task) {
		return ExecutionLocker.getInstance().isLocked(task);
	}

	/**
	 * An optimistic lock, used for admin and branch-admin checks, where an errored process
	 * overrides it.
	 */
	private boolean isOptimismLocked(TaskInstance task) {
		return ExecutionLocker.getInstance().isOptimismLocked(task);
	}

	@Override
	public boolean isSuspended() {
		// Takes the first process execution whose task id is this node's id. With no such
		// execution the node counts as not suspended.
		List<LbpmExecution> executions = node.getFdProcess().getFdExecutions();
		LbpmExecution nodeExecution = null;
		for (LbpmExecution execution : executions) {
			if (node.getFdId().equals(execution.getFdTaskId())) {
				nodeExecution = execution;
				break;
			}
		}
		if (nodeExecution != null) {
			return "suspended".equals(nodeExecution.getFdState());
		}
		return false;
	}

	/**
	 * Holds the last review-handler answer. Without a request it is computed once and kept for the
	 * life of this object.
	 */
	private Boolean reviewHandler = null;

	@Override
	public boolean isReviewHandler() {
		// With a request, the answer is shared through an attribute keyed by process id and node
		// id. Other NodeInstanceInfo objects for the same node in the same request reuse it, and
		// this field is refreshed from it.
		HttpServletRequest request = Plugin.currentRequest();
		if (request != null) {
			LbpmProcess process = (LbpmProcess) getProcessInstanceInfo()
					.getProcessInstance();
			// 同一请求内按流程和节点缓存判断结果
			Boolean isReviewHandler = (Boolean) request
					.getAttribute("NodeInstanceInfo###" + process.getFdId()
							+ "##" + getNodeInstance().getFdId()
							+ "##isReviewHandler");
			if (isReviewHandler == null) {
				isReviewHandler = Boolean.FALSE;
				List<LbpmWorkitem> workitems = process.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					// A user counts as review handler if any workitem on this node, other than a
					// communicateWorkitem, still has an execution and has the user as its handler.
					if (workitem.getFdNode().equals(getNodeInstance())
							&& !"communicateWorkitem".equals(workitem
									.getFdActivityType())
							&& processInfo.hasExecution(workitem, process)
							&& loader.isHandler(workitem)) {
						isReviewHandler = Boolean.TRUE;
						break;
					}
				}
				request.setAttribute("NodeInstanceInfo###" + process.getFdId()
						+ "##" + getNodeInstance().getFdId() + "##"
						+ "isReviewHandler", isReviewHandler);
				reviewHandler = isReviewHandler;
			} else {
				reviewHandler = isReviewHandler;
			}
		} else {
			// Without a request the same scan runs, but its result is cached only in the field.
			if (reviewHandler == null) {
				reviewHandler = Boolean.FALSE;
				LbpmProcess process = (LbpmProcess) getProcessInstanceInfo()
						.getProcessInstance();
				List<LbpmWorkitem> workitems = process.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					if (workitem.getFdNode().equals(getNodeInstance())
							&& !"communicateWorkitem".equals(workitem
									.getFdActivityType())
							&& processInfo.hasExecution(workitem, process)
							&& loader.isHandler(workitem)) {
						reviewHandler = Boolean.TRUE;
						break;
					}
				}
			}
		}
		return reviewHandler;

	}

}

/*
 * Assembles the JSON parameters that the client receives for an operation on a manual node: the
 * choices of the first undecided manual branch after the current node, and the nodes whose
 * handlers must or may be changed, each with an optional list of candidate handlers. Subclasses
 * pass a params object to addManualBranchNodeParam and addModifyHandlerNodeParam. These call the
 * get* builders, which turn node definitions into JSON through getNodeDefinitionJson.
 * addOptHandlerParam resolves candidate handlers through processServiceManager, so
 * setProcessServiceManager must run first. A key is added only when its array is non-empty, so a
 * missing key means there is nothing to show.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public abstract class AbstractPassOperationAccessor implements IOperationParamAccessor {
	/**
	 * Key names written into the params JSON. They are package-private so other classes in this
	 * package read and write the same names.
	 */
	static final String IS_LAST_APPROVAL_HANDLER="isLastApprovalHandler";
	static final String MANUAL_BRANCH_NODE_LIST="manualBranchNodeList";
	static final String MUST_MODIFY_HANDLER_NODE_LIST="mustModifyHandlerNodeList";
	static final String CAN_MODIFY_HANDLER_NODE_LIST="canModifyHandlerNodeList";
	static final String OPT_HANDLER_LIST="optHandlerList";
	static final String IS_USE_OPT_HANDLER_ONLY="isUseOptHandlerOnly";
	
	/**
	 * Injected through setProcessServiceManager. Until then it is null, and addOptHandlerParam and
	 * getMainModel fail with a NullPointerException when they dereference it.
	 */
	protected ProcessServiceManager processServiceManager;
	
	/**
	 * Reads the "lastApprovalHandler" instance parameter of the task's node. A null or empty value
	 * counts as true. Any other value is true only if it is exactly "true", so "TRUE" or "yes"
	 * give false.
	 */
	protected boolean isLastApprovalHandler(OperationParamContext context){
		String lastApprovalHandler=context.getProcessInstanceInfo().getProcessParameters().getInstanceParamValue(context.getTask().getFdNode(), "lastApprovalHandler");
		if(StringUtil.isNull(lastApprovalHandler)){
			return true;
		}else{
			return "true".equals(lastApprovalHandler);
		}
	}
	/**
	 * Branch choices are offered only to the last approver. Otherwise, or when no branch
	 * qualifies, params is left untouched.
	 */
	protected void addManualBranchNodeParam(ManualNodeDefinition manualNodeDefinition,OperationParamContext context,JSONObject params){
		boolean isLastApprovalHandler = isLastApprovalHandler(context);
		if(isLastApprovalHandler){
			JSONArray manualBranchNodelist = getManualBranchNodeParam(manualNodeDefinition, context);
			if(!manualBranchNodelist.isEmpty()){
				params.accumulate(MANUAL_BRANCH_NODE_LIST, manualBranchNodelist);
			}
		}
	}
	/**
	 * 取手工分支节点参数
	 * @param currentNode 当前流程执行到的节点对象
	 * @param context 处理人上下文对象
	 * @return
	 */
	protected JSONArray getManualBranchNodeParam(ManualNodeDefinition currentNode,OperationParamContext context) {
		//文档模块名
		String modelName = context.getProcessInstance().getFdModelName();
		//结果
		JSONArray manualBranchs = new JSONArray();
		//有向线
		List<LineTransition> lines = currentNode.getOutgoingTransitions();
		// Scans the outgoing lines in order and stops at the first destination that is a manual
		// branch not already decided at draft time. Null destinations and non-branch nodes are
		// skipped.
		if (lines != null) {
			for (LineTransition line : lines) { // 手工分支
				NodeDefinition manualNode = line.getDestination();
				if(manualNode!=null){
					if(isManualBranch(manualNode, modelName)){
						// A branch fixed at drafting offers no choice now, so the scan moves on to
						// the next outgoing line.
						if(((ManualBranchNode)manualNode).isDecidedBranchOnDraft()){
							continue;
						}
					}else{
						continue;
					}
				}else{
					continue;
				}
				// Each outgoing line of the chosen branch becomes one entry for its target, tagged
				// with the branch's id, name and type. Example: current node to branch B, and B to
				// N1 and N2, gives two entries (N1, N2), both with manualNodeId B.
				List<LineTransition> manualLines = manualNode.getOutgoingTransitions();
				if (manualLines != null) {
					for (LineTransition manualLine : manualLines) {
						NodeDefinition nodeDefinition = manualLine.getDestination();
						JSONObject _node = getNodeDefinitionJson(nodeDefinition);
						_node.accumulate("manualNodeId", manualNode.getId());
						_node.accumulate("manualNodeName", manualNode.getName());
						_node.accumulate("manualNodeType", manualNode.getType());
						manualBranchs.add(_node);
					}
				}
				// 只取第一个符合条件的手工分支
				break;
			}
		}
		// Empty when the node has no outgoing lines, no line leads to a qualifying branch, or the
		// chosen branch has no outgoing lines.
		return manualBranchs;
	}
	
	/**
	 * Classifies by the node type registered for this model name rather than by Java class. The
	 * node must be a branch and a handler, and must be neither automatic, concurrent nor a
	 * sub-process. Callers cast to ManualBranchNode once this returns true.
	 */
	private boolean isManualBranch(NodeDefinition nodeDefinition,String modelName){
		NodeType nodeType=NodeTypeManager.getInstance().getType(nodeDefinition.getType(),modelName);
		INodeDesc nodeDesc=nodeType.getNodeDescType().getTaskDesc();
		if(nodeDesc.isBranch()&&nodeDesc.isHandler()&&!nodeDesc.isAutomaticRun()&&!nodeDesc.isConcurrent()&&!nodeDesc.isSubProcess()){
			return true;
		}
		return false;
	}
	/**
	 * 环节可修改处理人的环节列表
	 * @param abstractManualNode
	 * @param context
	 * @param params
	 */
	protected void addModifyHandlerNodeParam(AbstractManualNode abstractManualNode,OperationParamContext context,JSONObject params){
		// The must-modify list is added before the can-modify list. Each key is added only when
		// its array has entries.
		JSONArray mustModifyHandlerNodes = getMustModifyHandlerNodeParam(abstractManualNode, context);
		if(!mustModifyHandlerNodes.isEmpty()){
			params.accumulate(MUST_MODIFY_HANDLER_NODE_LIST, mustModifyHandlerNodes);
		}
		JSONArray canModifyHandlerNodes = getCanModifyHandlerNodeParam(abstractManualNode, context);
		if(!canModifyHandlerNodes.isEmpty()){
			params.accumulate(CAN_MODIFY_HANDLER_NODE_LIST, canModifyHandlerNodes);
		}
	}
	/**
	 * 环节必须修改处理人的环节JSonArray
	 * @param abstractManualNode 节点定义
	 * @param context 处理人上下文对象
	 * @return
	 */
	protected JSONArray getMustModifyHandlerNodeParam(AbstractManualNode abstractManualNode,OperationParamContext context){
		JSONArray mustModifyHandlerNodes=new JSONArray();
		if(StringUtil.isNotNull(abstractManualNode.getMustModifyHandlerNodeIds())){
			ProcessDefinition processDefinition = context.getProcessDefinition();
			// Ids are separated by semicolons. Empty pieces are skipped, ids with no activity in
			// the definition are dropped, and duplicate ids give duplicate entries. Example:
			// "N1;;N3;" yields entries for N1 and N3, in that order.
			for(String id:abstractManualNode.getMustModifyHandlerNodeIds().split(";")){
				if(StringUtil.isNull(id)){
					continue;
				}
				NodeDefinition nodeDefinition = processDefinition.findActivity(id);
				if(nodeDefinition!=null){
					JSONObject node = getNodeDefinitionJson(nodeDefinition);
					// Only handler nodes can carry optional handlers, so other node kinds get the
					// plain id/name/type/desc entry.
					if(nodeDefinition instanceof AbstractHandlerNode){
						addOptHandlerParam((AbstractHandlerNode)nodeDefinition, context, node);
					}
					mustModifyHandlerNodes.add(node);
				}
			}
		}
		return mustModifyHandlerNodes;
	}
	/**
	 * 环节可选择修改处理人的环节JSonArray
	 * @param abstractManualNode 节点定义
	 * @param context 处理人上下文对象
	 * @return
	 */
	protected JSONArray getCanModifyHandlerNodeParam(AbstractManualNode abstractManualNode,OperationParamContext context){
		// Same rules as the must-modify builder, but reads the can-modify id string.
		JSONArray canModifyHandlerNodes=new JSONArray();
		if(StringUtil.isNotNull(abstractManualNode.getCanModifyHandlerNodeIds())){
			ProcessDefinition processDefinition = context.getProcessDefinition();
			for(String id:abstractManualNode.getCanModifyHandlerNodeIds().split(";")){
				if(StringUtil.isNull(id)){
					continue;
				}
				NodeDefinition nodeDefinition = processDefinition.findActivity(id);
				if(nodeDefinition!=null){
					JSONObject node = getNodeDefinitionJson(nodeDefinition);
					if(nodeDefinition instanceof AbstractHandlerNode){
						addOptHandlerParam((AbstractHandlerNode)nodeDefinition, context, node);
					}
					canModifyHandlerNodes.add(node);
				}
			}
		}
		return canModifyHandlerNodes;
	}
	/**
	 * Does nothing when the node defines no optional handler ids. Otherwise it writes
	 * isUseOptHandlerOnly as the string "true" or "false", then resolves the ids against the main
	 * document and a base org element into optHandlerList.
	 */
	protected void addOptHandlerParam(AbstractHandlerNode abstractHandlerNode,OperationParamContext context,JSONObject node){
		if(StringUtil.isNull(abstractHandlerNode.getOptHandlerIds())){
			return;
		}
		boolean isUseOptHandlerOnly = abstractHandlerNode.isUseOptHandlerOnly();
		node.accumulate(IS_USE_OPT_HANDLER_ONLY, String.valueOf(isUseOptHandlerOnly));
		IBaseModel baseModel = getMainModel(context.getProcessInstance());
		// The base element defaults to the current user. Calc type 2 switches it to the process
		// instance's identity, so relative org rules resolve from that element instead.
		SysOrgElement baseOrgElement=UserUtil.getUser();
		if(abstractHandlerNode.getOptHandlerCalType()==2){
			baseOrgElement=context.getProcessInstance().getFdIdentity();
		}
		OrgAttributeInfo orgAttributeInfo=new OrgAttributeInfo(abstractHandlerNode.getOptHandlerSelectType(),abstractHandlerNode.getOptHandlerIds(),baseModel,baseOrgElement);
		// Attaches the node id to the parse request so resolution is done for this specific node.
		orgAttributeInfo.setNodeId(abstractHandlerNode.getId());
		try{
			List<SysOrgElement> optHandlers=processServiceManager.getOrgAttributeParseService().parseOrgAttributeInfo(orgAttributeInfo);
			JSONArray arr = new JSONArray();
			for (SysOrgElement optHandler : optHandlers) {
				arr.add(getOrgElementJson(optHandler, processServiceManager));
			}
			node.accumulate(OPT_HANDLER_LIST, arr);
		}catch(Exception e){
			throw new WorkflowRuntimeException(e);
		}
	}
	/**
	 * Static, so callers outside the class hierarchy can reuse it. id and name are always written,
	 * and keyword and ldapDN only when non-empty. A non-empty number goes under a key chosen by
	 * org type, falling back to "No" for other types. Example: department type 2 with number "D01"
	 * gives "DeptNo":"D01".
	 */
	public static JSONObject getOrgElementJson(SysOrgElement org, ProcessServiceManager processServiceManager) {
		JSONObject obj = new JSONObject();
		obj.accumulate("id", org.getFdId());
		obj.accumulate("name", org.getFdName());
		if (StringUtil.isNotNull(org.getFdKeyword())) {
			obj.accumulate("keyword", org.getFdKeyword());
		}
		if (StringUtil.isNotNull(org.getFdLdapDN())) {
			obj.accumulate("ldapDN", org.getFdLdapDN());
		}
		if (StringUtil.isNotNull(org.getFdNo())) {
			if (org.getFdOrgType().intValue() == 8) {
				// 人员
				obj.accumulate("PersonNo", org.getFdNo());
			} else if (org.getFdOrgType().intValue() == 2) {
				// 部门
				obj.accumulate("DeptNo", org.getFdNo());
			} else if (org.getFdOrgType().intValue() == 1) {
				// 机构
				obj.accumulate("OrgNo", org.getFdNo());
			} else if (org.getFdOrgType().intValue() == 4) {
				// 岗位
				obj.accumulate("PostNo", org.getFdNo());
			} else if (org.getFdOrgType().intValue() == 16) {
				// 动态群组
				obj.accumulate("GroupNo", org.getFdNo());
			} else {
				obj.accumulate("No", org.getFdNo());
			}
		}
		// The org type is unboxed here for every element, so a null type fails even when no number
		// is set. Person elements are formatted through the org parse service and cast to
		// SysOrgPerson to read the login name.
		if (org.getFdOrgType().intValue() == 8) {
			// 人员类型是才有登录名
			SysOrgPerson person = (SysOrgPerson) processServiceManager
					.getOrgParseService().format(org);
			obj.accumulate("LoginName", person.getFdLoginName());
		}
		return obj;
	}

	/**
	 * Common JSON shape used for every node entry: id, name, type, and a desc passed through
	 * StringUtil.getString.
	 */
	public static JSONObject getNodeDefinitionJson(
			NodeDefinition nodeDefinition) {
		JSONObject node = new JSONObject();
		node.accumulate("id", nodeDefinition.getId());
		node.accumulate("name", nodeDefinition.getName());
		node.accumulate("type", nodeDefinition.getType());
		node.accumulate("desc", StringUtil.getString(nodeDefinition
				.getDescription()));
		return node;
	}
	
	/**
	 * Loads the main document that the process instance belongs to, using its model id and model
	 * name.
	 */
	private IBaseModel getMainModel(ProcessInstance process){
		return processServiceManager.getMainModelPerstenceService().findByPrimaryKey(process.getFdModelId(),process.getFdModelName(),false);
	}
	
	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
}

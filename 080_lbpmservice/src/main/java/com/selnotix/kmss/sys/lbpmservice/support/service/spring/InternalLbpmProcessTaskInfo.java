/*
 * Builds a one-time snapshot of a workflow process instance for the review page, inside a
 * read-only transaction that is committed on success and rolled back on failure. The constructor
 * reloads the process by id, then fills every field from that loaded instance: XML of the current
 * nodes with their tasks and operations, XML of saved notes, deduplicated sets of desktop and
 * mobile review scripts per role, role flags, a status text and, in sub-form mode only, sub-form
 * XML. Every init method reads processInstanceInfo, so it must be assigned first, and several use
 * the operationInfo helper. initFdSubFormXML also sets fdSubFormId, isShowSubBut and isHaveTask as
 * side effects, so these stay at their defaults outside sub-form mode. The getters only return the
 * stored values.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.LbpmExpecterLogServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

//快照
class InternalLbpmProcessTaskInfo {
	/**
	 * XML of the current nodes and of the tasks built from them; empty process state gives just an
	 * empty reviewing element.
	 */
	private final String fdCurNodeXML;
	private final String fdCurNodeSavedXML;	
	/**
	 * Each script set below is deduplicated, and is the immutable empty set when the process has
	 * no current nodes, except mobileAllReviewJs.
	 */
	private final Set<String> curNodesReviewJs;
	private final Set<String> curTasksReviewJs;
	private final Set<String> curHandlerOperationsReviewJs;
	private final Set<String> curDrafterOperationsReviewJs;
	private final Set<String> curAdminOperationsReviewJs;
	private final Set<String> curHistoryhandlerOperationsReviewJs;
	private final Set<String> curBranchAdminOperationsReviewJs;
	private final Set<String> mobileAllReviewJs;
	private final Set<String> mobileDrafterReviewJs;
	private final Set<String> mobileHistoryReviewJs;
	private final Set<String> mobileBranchAdminReviewJs;
	private final String fdSubFormXML;
	/**
	 * Not final because initFdSubFormXML assigns it; it stays null when the form is not in
	 * sub-form mode.
	 */
	private String fdSubFormId;
	private boolean isShowSubBut=false;
	private boolean isHaveTask=false;
	private final boolean isDrafter;
	private final boolean isAdmin;
	private final boolean isHandler;
	private final boolean isHistoryHandler;
	private final boolean isBranchAdmin;
	private final boolean isError;
	private final boolean hasParentProcess;
	private final boolean hasSubProcesses;
	private final String fdProcessStatus;
	private final ProcessInstanceInfo processInstanceInfo;
	/**
	 * Field initializers run before the constructor body, so this helper is ready when the init
	 * methods call it.
	 */
	private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
	
	InternalLbpmProcessTaskInfo(InternalLbpmProcessForm processForm){
		// REQUIRED joins a surrounding transaction if there is one, otherwise starts a new one;
		// read-only because the snapshot only reads.
		DefaultTransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
		td.setReadOnly(true);
		TransactionStatus status = TransactionUtils.getTransactionManager().getTransaction(td);
		try{
			ProcessExecuteService  processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");
			// Loads a fresh instance by the form's process id; every init call below reads this
			// field.
			processInstanceInfo = processExecuteService.load(processForm.getProcessInstanceInfo().
					getProcessInstance().getFdId());
			fdCurNodeXML = initFdCurNodeXML();
			fdCurNodeSavedXML = initCurNodeSavedXML();
			curNodesReviewJs = initCurNodesReviewJs();
			curTasksReviewJs = initCurTasksReviewJs();
			curHandlerOperationsReviewJs = initCurHandlerOperationsReviewJs();
			curDrafterOperationsReviewJs = initCurDrafterOperationsReviewJs();
			curAdminOperationsReviewJs = initCurAdminOperationsReviewJs();
			curHistoryhandlerOperationsReviewJs = initCurHistoryhandlerOperationsReviewJs();
			curBranchAdminOperationsReviewJs = initCurBranchAdminOperationsReviewJs();
			// Sub-form XML is built only in sub-form mode, since that build also picks the current
			// sub-form and the button flags.
			if(processForm.isSubFormMode()){
				fdSubFormXML=initFdSubFormXML();
			}else{
				fdSubFormXML=null;
			}
			mobileAllReviewJs = initMobileAllReviewJs();
			mobileDrafterReviewJs = initMobileDrafterReviewJs();
			mobileHistoryReviewJs = initMobileHistoryReviewJs();
			mobileBranchAdminReviewJs = initMobileBranchAdminReviewJs();
			isDrafter = processInstanceInfo.isDrafter();
			isAdmin = processInstanceInfo.isAdmin();
			isHandler = processInstanceInfo.isHandler();
			isHistoryHandler = processInstanceInfo.isHistoryhandler();
			isBranchAdmin = processInstanceInfo.isBranchAdmin();
			isError = processInstanceInfo.isError();
			// The parent and child checks need the persistence model, so the process instance is
			// cast to LbpmProcess.
			LbpmProcess process = (LbpmProcess)processInstanceInfo.getProcessInstance();
			hasParentProcess = process.getFdParent() != null;
			hasSubProcesses = !process.getFdChildren().isEmpty();
			fdProcessStatus = initProcessStatus();
			// Commit comes last so that all lazy reads in the init methods happen inside the
			// transaction.
			TransactionUtils.commit(status);
		}catch(Exception e){
			// Any failure rolls back and is rethrown as WorkflowRuntimeException, so no half-built
			// snapshot is ever returned.
			TransactionUtils.rollback(status);
			throw new WorkflowRuntimeException(e);
		}
	}

	/**
	 * Appends each current node's detail XML under nodes and collects tasks separately, so the
	 * result is reviewing, then nodes, then tasks.
	 */
	private String initFdCurNodeXML() {
		StringBuilder xml = new StringBuilder("<reviewing>");
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return xml.append("</reviewing>").toString();
		}
		StringBuilder tasks = new StringBuilder();
		xml.append("<nodes>");
		for(NodeInstanceInfo nodeInfo : nodes){
			NodeDefinition nodeDefiniton = nodeInfo.getNodeDefinitionInfo().getDefinition();
			xml.append(nodeInfo.getNodeDefinitionInfo().getDetailXml());
			List<OperationInfo> drafterOperationInfos = operationInfo
					.getDrafterOperationInfos(nodeInfo); 
			List<OperationInfo> adminOperationInfos = operationInfo
					.getAdminOperationInfos(nodeInfo); 
			List<OperationInfo> historyhandlerOperationInfos = operationInfo
					.getHistoryhandlerOperationInfos(nodeInfo); 
			// When a node has no admin operations, the node-level admin operations are used in
			// their place.
			adminOperationInfos = adminOperationInfos.size() == 0?operationInfo
					.getAdminNodeOperationInfos(nodeInfo):adminOperationInfos;
			List<OperationInfo> branchAdminOperationInfos = operationInfo.getBranchAdminOperationInfos(nodeInfo);
			// A node-level task is written only if at least one role list is non-empty; its
			// operations come in the order admin, drafter, history handler, branch admin.
			if(!drafterOperationInfos.isEmpty() || !adminOperationInfos.isEmpty() || 
					!historyhandlerOperationInfos.isEmpty() || !branchAdminOperationInfos.isEmpty()){
				tasks.append("<task");
				buildXmlAttr(tasks,"type", nodeInfo.getNodeInstance().getFdActivityType());
				buildXmlAttr(tasks,"id", nodeInfo.getNodeInstance().getFdId());
				buildXmlAttr(tasks,"nodeId", nodeDefiniton.getId());
				buildXmlAttr(tasks,"taskFrom", "node");
				if(StringUtil.isNotNull(nodeInfo.getNodeInstance().getFdParameter())){
					buildXmlAttr(tasks,"parameter", nodeInfo.getNodeInstance().getFdParameter());
				}
				tasks.append(">");
				tasks.append("<operations>");
				appendOperationInfo(tasks, adminOperationInfos);
				appendOperationInfo(tasks, drafterOperationInfos);
				appendOperationInfo(tasks, historyhandlerOperationInfos);
				appendOperationInfo(tasks, branchAdminOperationInfos);
				tasks.append("</operations>");
				tasks.append("</task>");
			}
			// Each handler workitem gets its own task. For example, a node with admin operations
			// and two workitems yields three tasks: one with taskFrom "node", then two with
			// taskFrom "workitem".
			for(WorkitemInstanceInfo workitemInfo:nodeInfo.getHandlerWrokitemInfos()){
				tasks.append("<task");
				buildXmlAttr(tasks,"type", workitemInfo.getWorkitem().getFdActivityType());
				buildXmlAttr(tasks,"id", workitemInfo.getWorkitem().getFdId());
				buildXmlAttr(tasks,"nodeId", nodeDefiniton.getId());
				buildXmlAttr(tasks,"taskFrom", "workitem");
				buildXmlAttr(tasks,"expectedId", workitemInfo.getWorkitem().getFdExpecter().getFdId());
				buildXmlAttr(tasks,"expectedName", workitemInfo.getWorkitem().getFdExpecter().getFdName());
				if(StringUtil.isNotNull(workitemInfo.getWorkitem().getFdParameter())){
					buildXmlAttr(tasks,"parameter", workitemInfo.getWorkitem().getFdParameter());
				}
				appendParentHandler(tasks, workitemInfo);
				tasks.append(">");
				List<OperationInfo> workitemOperations = operationInfo.getWorkitemOperationInfos(workitemInfo); 
				// A workitem task is still written when it has no operations, but without an
				// operations element.
				if(!workitemOperations.isEmpty()){
					tasks.append("<operations>");
					appendOperationInfo(tasks, workitemOperations);
					tasks.append("</operations>");
				}
				tasks.append("</task>");
			}
	    }
		xml.append("</nodes>");
		xml.append("<tasks>").append(tasks).append("</tasks>");
		return xml.append("</reviewing>").toString();
	}

	/**
	 * Always returns reviewing and tasks elements, even with no current nodes, so callers get
	 * well-formed XML in every case.
	 */
	private String initCurNodeSavedXML() {
		StringBuilder xml = new StringBuilder();
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		xml.append("<reviewing>");
		xml.append("<tasks>");
		for(NodeInstanceInfo nodeInfo : nodes){
			for(WorkitemInstanceInfo workitemInfo:nodeInfo.getHandlerWrokitemInfos()){
				String data = workitemInfo.getSavedNote();
				// Workitems without a saved note produce no task; the note goes into the data
				// attribute of a self-closing task.
				if(StringUtil.isNull(data)){
					continue;
				}
				xml.append("<task");
				buildXmlAttr(xml,"type", workitemInfo.getWorkitem().getFdActivityType());
				buildXmlAttr(xml,"id", workitemInfo.getWorkitem().getFdId());
				buildXmlAttr(xml,"nodeId", nodeInfo.getNodeDefinitionInfo().getDefinition().getId());
				buildXmlAttr(xml,"data", data);
				xml.append("/>");
			}
	    }
		xml.append("</tasks>");
		xml.append("</reviewing>");
		return xml.toString();
	}

	/**
	 * Collects each current node's review script once; nodes with an empty script are skipped.
	 */
	private Set<String> initCurNodesReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		for(NodeInstanceInfo nodeInfo : nodes){
			if(StringUtil.isNull(nodeInfo.getReviewJs())){
				continue;
			}
			js.add(nodeInfo.getReviewJs());
		}
		return js;
	}
	
	/**
	 * Same collection as for nodes, but taken from every handler workitem of every current node.
	 */
	private Set<String> initCurTasksReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		for(NodeInstanceInfo nodeInfo : nodes){
			for(WorkitemInstanceInfo workitemInfo : nodeInfo.getHandlerWrokitemInfos()){
				if(StringUtil.isNull(workitemInfo.getReviewJs())){
					continue;
				}
				js.add(workitemInfo.getReviewJs());
			}
	    }
		return js;
	}
	
	/**
	 * Handler operations are read from each workitem's own operation list, unlike the drafter,
	 * admin, history and branch-admin sets, which use the node's lists.
	 */
	private Set<String> initCurHandlerOperationsReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		List<OperationInfo> all = new ArrayList<OperationInfo>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			for(WorkitemInstanceInfo workitemInfo : nodeInfo.getHandlerWrokitemInfos()){
				all.addAll(workitemInfo.getOperationInfos());
			}
		}
		for(OperationInfo operation : all){
			if(StringUtil.isNull(operation.getReviewJs())){
				continue;
			}
			js.add(operation.getReviewJs());
		}
		return js;
	}
	
	/**
	 * Drafter scripts come from the node's own drafter list, whereas the mobile drafter set uses
	 * the operationInfo helper.
	 */
	private Set<String> initCurDrafterOperationsReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> drafterOperationInfos=nodeInfo.getDrafterOperationInfos();
			for(OperationInfo oprInfo:drafterOperationInfos){
				if(StringUtil.isNull(oprInfo.getReviewJs())){
					continue;
				}
				js.add(oprInfo.getReviewJs());
			}
			
		}
		return js;
	}
	
	private Set<String> initCurAdminOperationsReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> adminOperationInfos=nodeInfo.getAdminOperationInfos();
			for(OperationInfo oprInfo:adminOperationInfos){
				if(StringUtil.isNull(oprInfo.getReviewJs())){
					continue;
				}
				js.add(oprInfo.getReviewJs());
			}
		}
		return js;
	}
	
	private Set<String> initCurHistoryhandlerOperationsReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> historyhandlerOperationInfos=nodeInfo.getHistoryhandlerOperationInfos();
			for(OperationInfo oprInfo:historyhandlerOperationInfos){
				if(StringUtil.isNull(oprInfo.getReviewJs())){
					continue;
				}
				js.add(oprInfo.getReviewJs());
			}
		}
		return js;
	}
	
	private Set<String> initCurBranchAdminOperationsReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> branchAdminOperationInfos=nodeInfo.getBranchAdminOperationInfos();
			for(OperationInfo oprInfo:branchAdminOperationInfos){
				if(StringUtil.isNull(oprInfo.getReviewJs())){
					continue;
				}
				js.add(oprInfo.getReviewJs());
			}
		}
		return js;
	}

	/**
	 * Uses a LinkedHashSet to keep order: all workitem scripts come first, then operation scripts.
	 * With no current nodes it returns an empty set that can still be changed.
	 */
	private Set<String> initMobileAllReviewJs() {
		Set<String> js = new LinkedHashSet<String>();
		List<OperationInfo> all = new ArrayList<OperationInfo>();
		for(NodeInstanceInfo nodeInfo : processInstanceInfo.getCurrentNodeInfos()){
			for(WorkitemInstanceInfo workitemInfo : nodeInfo.getHandlerWrokitemInfos()){
				// Operations are gathered inside the loop but their scripts are added after it,
				// which is what places them after the workitem scripts.
				all.addAll(operationInfo.getWorkitemOperationInfos(workitemInfo));
				if(StringUtil.isNull(workitemInfo.getMobileReviewJs())){
					continue;
				}
				js.add(workitemInfo.getMobileReviewJs());
			}
		}
		for(OperationInfo operation : all){
			if(StringUtil.isNull(operation.getMobileReviewJs())){
				continue;
			}
			js.add(operation.getMobileReviewJs());
		}
		return js;	
	}
	
	/**
	 * Mobile scripts for drafter operations, taken through the operationInfo helper, the same
	 * source initFdCurNodeXML uses for drafter tasks.
	 */
	private Set<String> initMobileDrafterReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> drafterOperationInfos=operationInfo.getDrafterOperationInfos(nodeInfo);
			for(OperationInfo oprInfo:drafterOperationInfos){
				if(StringUtil.isNull(oprInfo.getMobileReviewJs())){
					continue;
				}
				js.add(oprInfo.getMobileReviewJs());
			}
		}
		return js;
	}
	
	/**
	 * Mobile scripts for history-handler operations, taken through the operationInfo helper.
	 */
	private Set<String> initMobileHistoryReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> historyhandlerOperationInfos=operationInfo.getHistoryhandlerOperationInfos(nodeInfo);
			for(OperationInfo oprInfo:historyhandlerOperationInfos){
				if(StringUtil.isNull(oprInfo.getMobileReviewJs())){
					continue;
				}
				js.add(oprInfo.getMobileReviewJs());
			}
		}
		return js;
	}
	
	/**
	 * Mobile scripts for branch-admin operations, taken through the operationInfo helper.
	 */
	private Set<String> initMobileBranchAdminReviewJs() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		if(nodes.isEmpty()){
			return Collections.emptySet();
		}
		Set<String> js = new HashSet<String>();
		//提取出所有的操作
		for(NodeInstanceInfo nodeInfo : nodes){
			List<OperationInfo> branchAdminOperationInfos=operationInfo.getBranchAdminOperationInfos(nodeInfo);
			for(OperationInfo oprInfo:branchAdminOperationInfos){
				if(StringUtil.isNull(oprInfo.getMobileReviewJs())){
					continue;
				}
				js.add(oprInfo.getMobileReviewJs());
			}
		}
		return js;
		
	}
	
	/**
	 * Appends a leading space, the name and the quoted value, so callers write "<tag" first and
	 * close with ">" or "/>" afterwards.
	 */
	static final void buildXmlAttr(StringBuilder xmlNode, String attName, String attValue){
		if(attValue==null){
			attValue="";
		}
		// The text is escaped before the newline replacement; the other way round, the ampersand
		// of the inserted entity would itself be escaped. CRLF and LF both become one line-feed
		// reference, so the value can hold line breaks as an attribute. For example, "a\r\nb" is
		// written as a&#10;b. A lone CR is left as it is, and a null value gives an empty
		// attribute.
		xmlNode.append(" ").append(attName).append("=\"")
	    .append(StringUtil.XMLEscape(attValue).replaceAll("\r\n|\n", "&#10;")).append("\"");
	}
	
	/**
	 * Writes one self-closing operation element per entry; the operation's type becomes its id
	 * attribute.
	 */
	private void appendOperationInfo(StringBuilder xmlNode,List<OperationInfo> operations){
		for(OperationInfo operInfo:operations){
			xmlNode.append("<operation");
			buildXmlAttr(xmlNode,"id", operInfo.getType());
			buildXmlAttr(xmlNode,"name", operInfo.getName());
			buildXmlAttr(xmlNode,"operationHandlerType", operInfo.getHandlerType());
			xmlNode.append("/>");
		}
	}
	
	/**
	 * Adds parentHandlerName only for a workitem with a parent: the parent's handler name is used,
	 * or its expecter's name when there is no handler.
	 */
	private void appendParentHandler(StringBuilder info,WorkitemInstanceInfo workitemInfo){
		LbpmWorkitem workitem = (LbpmWorkitem)workitemInfo.getWorkitem();
		if(workitem.getFdParent()==null){
			return;
		}
		LbpmWorkitem parent = workitem.getFdParent();
		String handlerName = null;
		if(parent.getFdHandler() != null){
			handlerName = parent.getFdHandler().getFdName();
		}else{
			handlerName = parent.getFdExpecter().getFdName();
		}
		buildXmlAttr(info,"parentHandlerName", handlerName);
	}
	
	/**
	 * A suspended process takes priority over suspended nodes. Otherwise each suspended node adds
	 * ";id.name". For example, nodes N2 "Review" and N5 "Sign" give ";N2.Review;N5.Sign", which
	 * becomes "N2.Review;N5.Sign" after the first character is dropped; that text is escaped and
	 * passed as the message argument.
	 */
	private String initProcessStatus(){
		if(processInstanceInfo.isSuspended()){
			return ResourceUtil.getString(
					"lbpmNode.processingNode.processStatus.processSuspended",
					"sys-lbpmservice");
		}
		StringBuilder sb = new StringBuilder();
		for(NodeInstanceInfo nodeInstanceInfo : processInstanceInfo.getCurrentNodeInfos()){
			if(nodeInstanceInfo.isSuspended()){
				LbpmNode node = (LbpmNode)nodeInstanceInfo.getNodeInstance();
				sb.append(";").append(node.getFdFactNodeId())
				  .append(".").append(node.getFdFactNodeName());
			}
		}
		if(sb.length() > 0){
			return ResourceUtil.getString(
					"lbpmNode.processingNode.processStatus.nodeSuspended",
					"sys-lbpmservice",null, StringUtil.XMLEscape(sb.substring(1)));
		}
		// Nothing is suspended, so the status is the empty string.
		return sb.toString();
	}
	
	/**
	 * 拼装当前任务中子表单的XML
	 */
	private String initFdSubFormXML(){
		// This local shadows the field; it holds the chosen sub-form while the loops run and is
		// copied to the field afterwards.
		String fdSubFormId = "";
		String subFormFlagId = "";
		String fdTaskInstanceId = "";
		// Stays -1 with no current request; any other client type makes the mobile sub-form id and
		// name replace the desktop ones.
		int clientType = -1;
		HttpServletRequest currentRequest = Plugin.currentRequest();
		if(currentRequest != null){
			subFormFlagId = currentRequest.getParameter("s_xform");//子表单标识,用于切换子表单
			fdTaskInstanceId = currentRequest.getParameter("fdTaskInstanceId");//任务ID，用于动作切换子表单
			clientType=MobileUtil.getClientType(currentRequest);
		}
		boolean subFormFlag = false;
		if(StringUtil.isNotNull(subFormFlagId)){
			subFormFlag = true;
		}
		// Insertion order matters: the first key here is the fallback sub-form chosen later.
		Map<String,Set<String>> subFormMap = new LinkedHashMap<String,Set<String>>();//子表单和任务节点ID的集合
		//子表单名称集合
		Map<String,String> subFormNameMap = new HashMap<String,String>();
		//任务节点的信息
		Map<String,AbstractManualNode> nodeDefMap = new HashMap<String,AbstractManualNode>();
		//任务节点的子表单
		Set<String> taskSubFormSet = new HashSet<String>();
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		for(NodeInstanceInfo nodeInfo : nodes){
			// Only nodes with pending handler workitems count; they are also the only ones added
			// to taskSubFormSet.
			if(!nodeInfo.getHandlerWrokitemInfos().isEmpty()){//人工节点上有具体的任务
				NodeDefinition nodeDefiniton = nodeInfo.getNodeDefinitionInfo().getDefinition();
				if(nodeDefiniton instanceof AbstractManualNode){
					AbstractManualNode node = (AbstractManualNode)nodeDefiniton;
					if(!nodeDefMap.containsKey(node.getId())){
						nodeDefMap.put(node.getId(), node);
					}
					String subFormId = node.getSubFormId();//默认为空，取子表单ID;
					String subFormName=node.getSubFormName();//默认为空，取子表单名称
					if(clientType!=-1){
						subFormId = node.getSubFormMobileId();//移动；
						subFormName=node.getSubFormMobileName();//移动，默认为空，取子表单名称
					}
					subFormNameMap.put(subFormId, subFormName);
					// Several nodes can share one sub-form, so node ids are grouped under the
					// sub-form id.
					if(subFormMap.containsKey(subFormId)){
						subFormMap.get(subFormId).add(node.getId());//节点加入该子表单
					}else{
						Set<String> nodeIdSet = new HashSet<String>();
						nodeIdSet.add(node.getId());
						subFormMap.put(subFormId, nodeIdSet);
					}
					//非已办任务
					taskSubFormSet.add(subFormId);
					// The first match wins, and later nodes only register their forms. With
					// s_xform set, only an equal sub-form id is chosen; otherwise, when
					// fdTaskInstanceId is set, only the node that holds that workitem is chosen;
					// with neither, the first node's sub-form is chosen.
					if(StringUtil.isNull(fdSubFormId)){ //任务ID子表单属性为空
						if(subFormFlag){  //切换表单的请求
							if(subFormFlagId.equals(subFormId)){  //切换到当前存在的任务节点子表单则切换
								fdSubFormId = subFormFlagId;
							}
						}else{
							if(StringUtil.isNotNull(fdTaskInstanceId)){  //按待办任务ID匹配子表单
								boolean isExit=false;
								for(WorkitemInstanceInfo workitemInstanceInfo:nodeInfo.getHandlerWrokitemInfos()){
									String fdTaskId=workitemInstanceInfo.getWorkitem().getFdId(); //代办ID
									if(fdTaskId.equals(fdTaskInstanceId)){
										isExit=true;
										break;
									}
								}
								// This skips only the selection, because the node was already
								// registered in the maps above.
								if(!isExit) continue;
							}
							fdSubFormId = subFormId;
						}
					}
				}
			}
		}
		
		// Nodes from the log entries returned for this process are also registered, but they never
		// enter taskSubFormSet, so their forms are marked task="0" unless a current node also uses
		// them.
		LbpmExpecterLogServiceImp logService = (LbpmExpecterLogServiceImp)SpringBeanUtil.getBean("lbpmExpecterLogService");
		List<LbpmHistoryExpecterLog> currHistoryLog = logService.findCurrOrgHistoryByProcessId(processInstanceInfo.getProcessInstance().getFdId());
		ProcessDefinition processDef = processInstanceInfo.getProcessDefinitionInfo().getDefinition();
		for(LbpmHistoryExpecterLog log:currHistoryLog){
			String nodeId = log.getFdFactId();
			// Log entries whose id does not resolve to a manual node are ignored.
			NodeDefinition nodeDefiniton = processDef.findActivity(nodeId);
			if(nodeDefiniton instanceof AbstractManualNode){
				AbstractManualNode node = (AbstractManualNode)nodeDefiniton;
				if(!nodeDefMap.containsKey(node.getId())){
					nodeDefMap.put(node.getId(), node);
				}
				String subFormId = node.getSubFormId();//默认为空，取子表单ID;
				String subFormName=node.getSubFormName();//默认为空，取子表单名称
				if(clientType!=-1){
					subFormId = node.getSubFormMobileId();//移动；
					subFormName=node.getSubFormMobileName();//移动，默认为空，取子表单名称
				}
				subFormNameMap.put(subFormId, subFormName);
				if(subFormMap.containsKey(subFormId)){
					subFormMap.get(subFormId).add(node.getId());//节点加入该子表单
				}else{
					Set<String> nodeList = new HashSet<String>();
					nodeList.add(node.getId());
					subFormMap.put(subFormId, nodeList);
				}
				if(StringUtil.isNull(fdSubFormId)){ //任务ID子表单属性为空
					if(subFormFlag){  //切换表单的请求
						if(subFormFlagId.equals(subFormId)){  //切换到当前存在的任务节点子表单则切换
							fdSubFormId = subFormFlagId;
						}
					}else{
						// Without a switch request, the first log node's sub-form is taken if
						// nothing was chosen yet, with no workitem check.
						fdSubFormId = subFormId;
					}
				}
			}
		}
		// If nothing was chosen the id is "default". A switch request for an unknown, non-default
		// id falls back to the first key. For example, s_xform "X" with forms A and B selects A.
		if(StringUtil.isNotNull(fdSubFormId)){  //上述分析可知fdSubFormId有值时，切换为fdSubFormId子表单
			this.fdSubFormId = fdSubFormId;
		}else{		
			this.fdSubFormId = "default";		
			if(subFormFlag && !"default".equals(subFormFlagId)){//切换子表单界面的请求，默认切换到第一个子表单
				if(!subFormMap.isEmpty()) {
					for(Map.Entry<String, Set<String>> entry : subFormMap.entrySet()){
						this.fdSubFormId = entry.getKey();
						break;
					}
				}
			}
		}
		
		// The switch button shows when any sub-form other than "default" exists. For example, the
		// keys {default} give false, and {default, A} give true.
		if(!ArrayUtil.isEmpty(subFormMap.keySet())
				&& !(subFormMap.keySet().size() == 1 && subFormMap.keySet().contains("default"))){
			isShowSubBut = true;
		}

		// True only when the selected form belongs to a current node with pending workitems.
		isHaveTask = taskSubFormSet.contains(this.fdSubFormId);  //当前切换的子表单是否节点子表单
		//XML
		StringBuilder forms = new StringBuilder("<subforminfo>");
		forms.append("<subforms>");
		for(String subFormId : subFormMap.keySet()){
			forms.append("<subform");
			buildXmlAttr(forms, "id", subFormId);
			buildXmlAttr(forms, "name", subFormNameMap.get(subFormId));
			if(taskSubFormSet.contains(subFormId)){
				buildXmlAttr(forms, "task", "1");
			}else{
				buildXmlAttr(forms, "task", "0");
			}
			forms.append(">");
			Set<String> nodelist = subFormMap.get(subFormId);
			forms.append("<nodes>");
			for(String nodeId : nodelist){
				forms.append("<node");
				// nodeDefMap has an entry for every node id stored in subFormMap, because both are
				// filled in the same steps.
				buildXmlAttr(forms, "id", nodeDefMap.get(nodeId).getId());
				buildXmlAttr(forms, "name", nodeDefMap.get(nodeId).getName());
				buildXmlAttr(forms, "subFormPrintId", nodeDefMap.get(nodeId).getSubFormPrintId());
				buildXmlAttr(forms, "subFormPrintName", nodeDefMap.get(nodeId).getSubFormPrintName());
				forms.append("/>");
			}
			forms.append("</nodes>");
			forms.append("</subform>");
		}
		forms.append("</subforms>");
		forms.append("</subforminfo>");
		return forms.toString();
	}
	
	/** 
	 * 获取当前节点及任务信息的XML
	 */
	public String getFdCurNodeXML() {
		return fdCurNodeXML;
	}
	
	/**
	 * XML of saved workitem notes; it is always present.
	 */
	public String getFdCurNodeSavedXML() {
		return fdCurNodeSavedXML;
	}
	
	public Set<String> getCurNodesReviewJs() {
		return curNodesReviewJs;
	}

	public Set<String> getCurTasksReviewJs() {
		return curTasksReviewJs;
	}

	public Set<String> getCurHandlerOperationsReviewJs() {
		return curHandlerOperationsReviewJs;
	}

	public Set<String> getCurDrafterOperationsReviewJs() {
		return curDrafterOperationsReviewJs;
	}

	public Set<String> getCurAdminOperationsReviewJs() {
		return curAdminOperationsReviewJs;
	}

	public Set<String> getCurHistoryhandlerOperationsReviewJs() {
		return curHistoryhandlerOperationsReviewJs;
	}

	public Set<String> getCurBranchAdminOperationsReviewJs() {
		return curBranchAdminOperationsReviewJs;
	}

	public Set<String> getMobileAllReviewJs() {
		return mobileAllReviewJs;
	}

	public Set<String> getMobileDrafterReviewJs() {
		return mobileDrafterReviewJs;
	}

	public Set<String> getMobileHistoryReviewJs() {
		return mobileHistoryReviewJs;
	}

	public Set<String> getMobileBranchAdminReviewJs() {
		return mobileBranchAdminReviewJs;
	}

	public boolean isDrafter() {
		return isDrafter;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public boolean isHandler() {
		return isHandler;
	}

	public boolean isHistoryHandler() {
		return isHistoryHandler;
	}

	public boolean isBranchAdmin() {
		return isBranchAdmin;
	}

	public boolean isError() {
		return isError;
	}
	
	public boolean isHasParentProcess() {
		return hasParentProcess;
	}
	
	public boolean isHasSubProcesses() {
		return hasSubProcesses;
	}
	
	/**
	 * Localized suspension text, or the empty string when neither the process nor any current node
	 * is suspended.
	 */
	public String getFdProcessStatus() {
		return fdProcessStatus;
	}
	
	/**
	 * Null unless the form was in sub-form mode when the snapshot was built.
	 */
	public String getFdSubFormXML() {
		return fdSubFormXML;
	}
	
	/**
	 * The selected sub-form id, "default" when none matched, and null outside sub-form mode.
	 */
	public String getFdSubFormId() {
		return fdSubFormId;
	}

	/**
	 * Stays false outside sub-form mode.
	 */
	public boolean isShowSubBut() {
		return isShowSubBut;
	}
	
	/**
	 * Stays false outside sub-form mode.
	 */
	public boolean isHaveTask() {
		return isHaveTask;
	}

}

/*
 * Static helpers that keep working values in the tempData maps of a process, a node or a workitem,
 * each under a fixed private key. A setter puts a value, the matching getter fetches it and casts
 * it back to its type, and removeTempData empties a map. Process, node and workitem each have
 * their own map, so the keys of one level cannot collide with another's. A value can only be read
 * back after its setter has run on the same object; before that, a standard Map lookup gives null.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;

import java.util.List;

/**
 * It is abstract and has only static members, so it cannot be instantiated directly and is used
 * through the class name.
 */
public abstract class TempDataAccess {

	/**
	 * The PROCESS_ keys are used only with LbpmProcess maps, the NODE_ keys only with LbpmNode
	 * maps and the WORKITEM_ keys only with LbpmWorkitem maps.
	 */
	private static final String PROCESS_DEFINITION = "PROCESS_DEFINITION";

	private static final String PROCESS_HISTORY_HANDLERS = "PROCESS_HISTORY_HANDLERS";

	private static final String PROCESS_TRAN_PROCESS_XML = "PROCESS_TRAN_PROCESS_XML";
	
	private static final String PROCESS_IS_ADMIN = "PROCESS_IS_ADMIN";

	private static final String NODE_IS_ADMIN = "NODE_IS_ADMIN";
	
	private static final String PROCESS_IS_HISTORY_HANDLER = "PROCESS_IS_HISTORY_HANDLER";

	private static final String PROCESS_IS_BRANCH_ADMIN = "PROCESS_IS_BRANCH_ADMIN";

	private static final String PROCESS_START_BRANCH_HANDLERIDs = "PROCESS_START_BRANCH_HANDLERIDs";

	private static final String NODE_DRAFTER_OPERATIONINFO = "NODE_DRAFTER_OPERATIONINFO";

	private static final String NODE_ADMIN_OPERATIONINFO = "NODE_ADMIN_OPERATIONINFO";

	private static final String NODE_HISTORY_HANDLER_OPERATIONINFO = "NODE_HISTORY_HANDLER_OPERATIONINFO";

	private static final String NODE_BRANCH_ADMIN_OPERATIONINFO = "NODE_BRANCH_ADMIN_OPERATIONINFO";

	private static final String WORKITEM_OPERATIONINFO = "WORKITEM_OPERATIONINFO";

	private static final String WORKITEM_SAVED_NOTE = "WORKITEM_SAVED_NOTE";

	private static final String WORKITEM_IS_HANDLER = "WORKITEM_IS_HANDLER";
	
	
	

	/**
	 * The cast is unchecked; setDefinition stores only a ProcessDefinition under this key, so the
	 * cast holds as long as the key is written only through setDefinition.
	 */
	public static ProcessDefinition getDefinition(LbpmProcess process) {
		return (ProcessDefinition)process.getTempData().get(PROCESS_DEFINITION);
	}

	public static void setDefinition(LbpmProcess process, ProcessDefinition definition) {
		process.getTempData().put(PROCESS_DEFINITION, definition);
	}

	/**
	 * The list is stored and returned by reference, so changes a caller makes to it or to its
	 * arrays show up in later reads from the same process.
	 */
	public static List<String[]> getHistoryHandlers(LbpmProcess process) {
		return (List<String[]> )process.getTempData().get(PROCESS_HISTORY_HANDLERS);
	}

	public static void setHistoryHandlers(LbpmProcess process, List<String[]> historyHandlers) {
		process.getTempData().put(PROCESS_HISTORY_HANDLERS, historyHandlers);
	}

	public static String getTranProcessXML(LbpmProcess process) {
		return (String)process.getTempData().get(PROCESS_TRAN_PROCESS_XML);
	}

	public static void setTranProcessXML(LbpmProcess process, String tranProcessXML) {
		process.getTempData().put(PROCESS_TRAN_PROCESS_XML, tranProcessXML);
	}

	/**
	 * 获取流程管理员
	 * 
	 * @param process
	 * @return
	 */
	public static Boolean isAdmin(LbpmProcess process) {
		// Returns a Boolean object that is null when setAdmin was never called on this process, so
		// a caller that unboxes it to boolean must handle null or get a NullPointerException.
		return (Boolean) process.getTempData().get(PROCESS_IS_ADMIN);
	}
	
	/**
	 * 设置流程管理员
	 * 
	 * @param process
	 * @param isAdmin
	 */
	public static void setAdmin(LbpmProcess process, Boolean isAdmin) {
		process.getTempData().put(PROCESS_IS_ADMIN, isAdmin);
	}
	
	/**
	 * 获取节点管理员
	 * 
	 * @param lbpmNode
	 * @return
	 */
	public static Boolean isNodeAdmin(LbpmNode lbpmNode) {
		// This flag lives in the node's own map, so it is separate from the process-level flag
		// that setAdmin sets.
		return (Boolean) lbpmNode.getTempData().get(NODE_IS_ADMIN);
	}
	
	/**
	 * 设置节点管理员
	 * 
	 * @param lbpmNode
	 * @param isNodeAdmin
	 */
	public static void setNodeAdmin(LbpmNode lbpmNode, Boolean isNodeAdmin) {
		lbpmNode.getTempData().put(NODE_IS_ADMIN, isNodeAdmin);
	}
	
	/**
	 * 获取历史处理人
	 * 
	 * @param process
	 * @return
	 */
	public static Boolean isHistoryHandler(LbpmProcess process) {
		return (Boolean) process.getTempData().get(PROCESS_IS_HISTORY_HANDLER);
	}
	
	/**
	 * 设置历史处理人
	 * 
	 * @param process
	 * @param isHandler
	 */
	public static void setHistoryHandler(LbpmProcess process, Boolean isHandler) {
		process.getTempData().put(PROCESS_IS_HISTORY_HANDLER, isHandler);
	}
	
	/**
	 * 获取分支管理员
	 * 
	 * @param process
	 * @return
	 */
	public static Boolean isBranchAdmin(LbpmProcess process) {
		return (Boolean) process.getTempData().get(PROCESS_IS_BRANCH_ADMIN);
	}
	
	/**
	 * 设置分支管理员
	 * 
	 * @param process
	 * @param isBranchAdmin
	 */
	public static void setBranchAdmin(LbpmProcess process, Boolean isBranchAdmin) {
		process.getTempData().put(PROCESS_IS_BRANCH_ADMIN, isBranchAdmin);
	}
	
	
	/**
	 * The cast to List<String> is unchecked, so element types are only checked when the elements
	 * are read.
	 */
	public static List<String> getStartBranchHandlerIds(LbpmProcess process) {
		return (List<String>) process.getTempData().get(PROCESS_START_BRANCH_HANDLERIDs);
	}

	public static void setStartBranchHandlerIds(LbpmProcess process, List<String> startBranchHandlerIds) {
		process.getTempData().put(PROCESS_START_BRANCH_HANDLERIDs, startBranchHandlerIds);
	}
	
	/**
	 * Clears every entry in the process map, not only the keys defined here, so any other values
	 * stored on the same process are dropped as well; the node and workitem maps are left
	 * untouched.
	 */
	public static void removeTempData(LbpmProcess process) {
		process.getTempData().clear();
	}
	

	/**
	 * Each of the four node lists is stored under its own key, so the drafter, admin,
	 * history-handler and branch-admin operations of one node are kept apart and set
	 * independently.
	 */
	public static List<OperationInfo> getDrafterOperationInfos(LbpmNode node) {
		return (List<OperationInfo>) node.getTempData().get(NODE_DRAFTER_OPERATIONINFO);
	}

	public static void setDrafterOperationInfos(LbpmNode node, List<OperationInfo> drafterOperationInfos) {
		node.getTempData().put(NODE_DRAFTER_OPERATIONINFO, drafterOperationInfos);
	}

	public static List<OperationInfo> getAdminOperationInfos(LbpmNode node) {
		return (List<OperationInfo>) node.getTempData().get(NODE_ADMIN_OPERATIONINFO);
	}

	public static void setAdminOperationInfos(LbpmNode node, List<OperationInfo> adminOperationInfos) {
		node.getTempData().put(NODE_ADMIN_OPERATIONINFO, adminOperationInfos);
	}
	
	public static List<OperationInfo> getHistoryhandlerOperationInfos(LbpmNode node) {
		return (List<OperationInfo>) node.getTempData().get(NODE_HISTORY_HANDLER_OPERATIONINFO);
	}

	public static void setHistoryhandlerOperationInfos(LbpmNode node, List<OperationInfo> historyhandlerOperationInfos) {
		node.getTempData().put(NODE_HISTORY_HANDLER_OPERATIONINFO, historyhandlerOperationInfos);
	}

	public static List<OperationInfo> getBranchAdminOperationInfos(LbpmNode node) {
		return (List<OperationInfo>) node.getTempData().get(NODE_BRANCH_ADMIN_OPERATIONINFO);
	}

	public static void setBranchAdminOperationInfos(LbpmNode node, List<OperationInfo> branchAdminOperationInfos) {
		node.getTempData().put(NODE_BRANCH_ADMIN_OPERATIONINFO, branchAdminOperationInfos);
	}

	public static void removeTempData(LbpmNode node) {
		node.getTempData().clear();
	}

	/**
	 * Workitem-level operations, kept separate from the node lists above.
	 */
	public static List<OperationInfo> getOperationInfos(LbpmWorkitem workitem) {
		return (List<OperationInfo>) workitem.getTempData().get(WORKITEM_OPERATIONINFO);
	}

	public static void setOperationInfos(LbpmWorkitem workitem, List<OperationInfo> operationInfos) {
		workitem.getTempData().put(WORKITEM_OPERATIONINFO, operationInfos);
	}

	/**
	 * Returns null when no note has been stored through setSavedNote on this workitem.
	 */
	public static String getSavedNote(LbpmWorkitem workitem) {
		return (String)  workitem.getTempData().get(WORKITEM_SAVED_NOTE);
	}

	public static void setSavedNote(LbpmWorkitem workitem, String savedNote) {
		workitem.getTempData().put(WORKITEM_SAVED_NOTE, savedNote);
	}

	/**
	 * Follows the same null rule as the other Boolean getters: null means the flag was never set,
	 * not false.
	 */
	public static Boolean isHandler(LbpmWorkitem workitem) {
		return (Boolean) workitem.getTempData().get(WORKITEM_IS_HANDLER);
	}
	
	public static void setHandler(LbpmWorkitem workitem, Boolean  isHandler) {
		workitem.getTempData().put(WORKITEM_IS_HANDLER, isHandler);
	}
	
	/**
	 * Empties the whole workitem map, including the operation list, the saved note and the handler
	 * flag.
	 */
	public static void removeTempData(LbpmWorkitem workitem) {
		workitem.getTempData().clear();
	}

}

/*
 * Static helpers shared by the permission listeners: appending readers to a document's
 * other-readers list, collecting handler organizations for a set of processes through a named
 * query, and walking up parent processes whose start-subprocess node asks for right
 * synchronization.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PermissionUtils {
	private static final Logger logger = LoggerFactory.getLogger(PermissionUtils.class);

	/**
	 * 添加阅读者
	 */
	public static boolean addReaders(IBaseModel baseModel, List<SysOrgElement> readers) {
		// Nothing on the model is changed in this case; the warning plus false lets the caller
		// skip its update.
		if (!(baseModel instanceof IBaseAuthModel)) {// 域模型没有实现权限接口，不支持修改其它可阅读者
			logger.warn("域模型[" + ModelUtil.getModelClassName(baseModel)
					+ "] ID[" + baseModel.getFdId() + "]没有实现IBaseAuthModel接口，不进行修改其它可阅读者权限");
			return false;
		}
		IBaseAuthModel baseAuthModel = (IBaseAuthModel) baseModel;
		boolean result = false;
		List<SysOrgElement> authOtherReaders = baseAuthModel
				.getAuthOtherReaders();
		// A new list is set on the model before filling it, so additions land on the model and not
		// on a detached list.
		if (authOtherReaders == null) {
			authOtherReaders = new ArrayList<>();
			baseAuthModel.setAuthOtherReaders(authOtherReaders);
		}
		for (SysOrgElement reader : readers) {
			// Membership relies on SysOrgElement equality. A reader repeated in the input is added
			// once, and an empty input returns false.
			if (!authOtherReaders.contains(reader)) {
				authOtherReaders.add(reader);
				result = true;
			}
		}
		return result;
	}


	/**
	 * 找到传入的ps流程集合中各流程的处理人
	 * @param execution
	 * @return
	 * @throws Exception
	 */
	public static List<SysOrgElement> findSynchronizeHandlers(
			EventExecutionContext execution, List<LbpmProcess> ps) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<>();
		// One map is reused and its processId entry is overwritten for each process, so the query
		// runs once per entry of ps.
		Map<String, String> params = new HashMap<>(1);
		for (LbpmProcess p : ps) {
			params.put("processId", p.getFdId());
			List<SysOrgElement> orgs = execution.getAccessManager().findValue("LbpmHistoryExpecterLog.findHandlerByProcessId", params);
			for (SysOrgElement org : orgs) {
				// Null rows are dropped, and handlers shared by several processes are kept once,
				// in the order first seen.
				if (org != null && !handlers.contains(org)) {
					handlers.add(org);
				}
			}
		}
		return handlers;
	}

	/**
	 * 找到当前流程的处理人
	 */
	public static List<SysOrgElement> findSynchronizeHandlers(
			EventExecutionContext execution, LbpmProcess parent) throws Exception {
		// Arrays.asList gives a fixed-size one-element list, which the loop above only reads.
		return PermissionUtils.findSynchronizeHandlers(execution, Arrays.asList(parent));
	}


	/**
	 * 父流程当前子流程是否需要需要同步权限
	 * @return
	 */
	public static boolean isSynchronizeRight(ProcessDefinition parentDef, LbpmProcess  process){
		// False when the node id is absent from the parent definition or names a node of another
		// type.
		NodeDefinition nd = parentDef.findActivity(process.getFdParentNodeId());
		if (!(nd instanceof StartSubProcessNode)) {
			return false;
		}
		StartSubProcessNode startSubProcessNode = (StartSubProcessNode) nd;
		if (!startSubProcessNode.isSynchronizeRight()) {
			return false;
		}
		return true;
	}

	/**
	 * 找出需要同步权限的父流程，比如A（子流程）->B(子流程)->C，其中C为入参，B,A为配置选择为需要同步权限
	 */
	public static void findNeedSynchronizeRightParent(EventExecutionContext execution, LbpmProcess process, List<LbpmProcess> ps) {
		// Recursion stops at a root process or at the first link whose start node does not sync.
		// For C under B under A with both links syncing, passing C appends B, then A.
		LbpmProcess  parent = process.getFdParent();
		if(parent != null) {
			ProcessDefinition pd = execution.getServiceManager().getProcessInfoLoader().loadProcessDefinition(parent);
			NodeDefinition nd = pd.findActivity(process.getFdParentNodeId());
			if (nd instanceof StartSubProcessNode) {
				StartSubProcessNode startSubProcessNode = (StartSubProcessNode)nd;
				if (startSubProcessNode.isSynchronizeRight()) {
					ps.add(parent);
					findNeedSynchronizeRightParent(execution, parent, ps);
				}
			}
		}
	}
}

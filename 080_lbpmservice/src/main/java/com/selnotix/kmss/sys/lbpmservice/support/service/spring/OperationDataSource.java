/*
 * Supplies form options of the operations a node type offers, with subclasses choosing the handler
 * type. setRequest must run before getOptions, since it reads the node type from the
 * lbpmOperMainForm request attribute; until then the node type is empty.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmOperMainForm;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public abstract class OperationDataSource implements ICustomizeDataSourceWithRequest{

	protected String nodeType = "";
	
	@Override
	public void setRequest(ServletRequest request) {
		nodeType = ((LbpmOperMainForm) request.getAttribute("lbpmOperMainForm")).getFdNodeType();
	}
	
	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		
		// Node types starting with freeFlow get a fixed set of operations instead of the general
		// rule below.
		if (nodeType.startsWith("freeFlow")) {
			return getOptionsOfFreeFlow(nodeType, getHandlerType());
		}
		
		Map<String, String> rtnMap = new HashMap<String, String>();
		List<OperationType> operList = OperationTypeManager.getInstance().getOperationsByNode(nodeType, "*", getHandlerType());
		for (OperationType operation : operList) {
			// Displayed operations are listed, except handler_jump, which appears only for
			// checkNode and reviewNode.
			if (operation.getDisplay() && (!"handler_jump".equals(operation.getType()) || "checkNode".equals(nodeType) || "reviewNode".equals(nodeType))) {
				String operationName = ResourceUtil.getString(operation.getMessageKey());
				rtnMap.put(operation.getType(), operationName);
			}
		}
		return rtnMap;
	}

	public Map<String, String> getOptionsOfFreeFlow(String nodeType, String handlerType) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		
		// The free-flow types are looked up as their plain counterparts. With handler type
		// handler, only the whitelist built here is kept, so freeFlowSignNode gives at most
		// handler_sign and any other freeFlow type ends with an empty map. Other handler types
		// keep every displayed operation.
		if ("freeFlowReviewNode".equals(nodeType)) {
			nodeType = "reviewNode";
		} else if ("freeFlowSignNode".equals(nodeType)) {
			nodeType = "signNode";
		}
		
		List<String> theOperList = new ArrayList<String>();
		
		if ("reviewNode".equals(nodeType)) {
			if ("handler".equals(handlerType)) {
				theOperList.add("handler_pass");
				theOperList.add("handler_refuse");
				theOperList.add("handler_communicate");
				theOperList.add("handler_commission");
				theOperList.add("handler_abandon");
				theOperList.add("handler_jump");
				theOperList.add("handler_assign");
			}
			
		} else if ("signNode".equals(nodeType)) {
			if ("handler".equals(handlerType)) {
				theOperList.add("handler_sign");								
			}			
		}
		

		List<OperationType> operList = OperationTypeManager.getInstance().getOperationsByNode(nodeType, "*", getHandlerType());
		for (OperationType operation : operList) {
			if (operation.getDisplay()) {
				if ("handler".equals(handlerType) && !theOperList.contains(operation.getType())) {
					continue;
				}
				String operationName = ResourceUtil.getString(operation.getMessageKey());
				rtnMap.put(operation.getType(), operationName);
			}
		}
		return rtnMap;
	}
	
	/**
	 * Handler type used both in the operation lookup and in the whitelist check.
	 */
	public abstract String getHandlerType();
}

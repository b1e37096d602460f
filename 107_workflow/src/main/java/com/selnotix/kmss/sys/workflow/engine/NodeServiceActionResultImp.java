/*
 * Holds a node action result as plain mutable fields with setters. It starts with an empty
 * descriptor list, the NORMAL route type and an empty parameter map.
 */
package com.selnotix.kmss.sys.workflow.engine;

import com.selnotix.kmss.sys.workflow.engine.descriptor.ResultDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeServiceActionResultImp implements INodeServiceActionResult {

	private List<ResultDescriptor> resultDescriptors = new ArrayList<ResultDescriptor>();

	/**
	 * Stays NORMAL unless setRouteType is called. The setter accepts any string, not only the four
	 * constants.
	 */
	private String routeType = ROUTE_TYPE_NORMAL;
	
	private Map tranParameter = new HashMap();

	public String getRouteType() {
		return routeType;
	}
	
	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}
	
	public Map getTranParameter() {
		return tranParameter;
	}
	
	/**
	 * Replaces the map reference rather than merging into it, so passing null makes
	 * getTranParameter return null.
	 */
	public void setTranParameter(Map tranParameter) {
		this.tranParameter = tranParameter;
	}

	public void setResultDescriptors(List<ResultDescriptor> resultDescriptors) {
		this.resultDescriptors = resultDescriptors;
	}

	public List<ResultDescriptor> getResultDescriptors() {
		return resultDescriptors;
	}

}

/*
 * Describes what a node handler's action returns: a route type chosen from four string constants,
 * a mutable map of transfer parameters, and a list of result descriptors.
 */
package com.selnotix.kmss.sys.workflow.engine;

import com.selnotix.kmss.sys.workflow.engine.descriptor.ResultDescriptor;

import java.util.List;
import java.util.Map;

/**
 * 节点处理器操作结果
 * 
 */
public interface INodeServiceActionResult {

	public final static String ROUTE_TYPE_NORMAL = "NORMAL";

	public final static String ROUTE_TYPE_JUMP = "JUMP";

	public final static String ROUTE_TYPE_BACK = "BACK";

	public final static String ROUTE_TYPE_RESUME = "RESUME";

	/**
	 * The value is compared against the ROUTE_TYPE_* strings above.
	 */
	public String getRouteType();

	public Map getTranParameter();

	public void setTranParameter(Map tranParameter);

	public List<ResultDescriptor> getResultDescriptors();
}

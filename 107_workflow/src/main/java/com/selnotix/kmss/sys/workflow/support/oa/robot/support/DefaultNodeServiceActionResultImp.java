/*
 * Result marker telling the adapter to take the default transition; any attempt to set routes
 * throws UnsupportedOperationException.
 */
package com.selnotix.kmss.sys.workflow.support.oa.robot.support;

import com.selnotix.kmss.sys.workflow.engine.NodeServiceActionResultImp;
import com.selnotix.kmss.sys.workflow.engine.descriptor.ResultDescriptor;

import java.util.List;

public class DefaultNodeServiceActionResultImp extends NodeServiceActionResultImp {
	@Override
	public void setResultDescriptors(List<ResultDescriptor> resultDescriptors) {
		throw new UnsupportedOperationException("不支持设置路由");
	}
}

/*
 * Static entry point that passes the form adapter and start parameter straight to
 * LbpmParameterInitializer.initialize and rethrows any exception it raises.
 */
package com.selnotix.kmss.sys.workflow.webservice;

import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.webservice.LbpmParameterInitializer;
import com.selnotix.kmss.sys.lbpmservice.webservice.LbpmStartParameter;

/**
 * 流程初始化工具类
 */
public class WorkFlowParameterInitializer {

	public static void initialize(ISysLbpmMainFormAdapter adapter,
			LbpmStartParameter sParam) throws Exception {
    	LbpmParameterInitializer.initialize(adapter, sParam);
    }

}

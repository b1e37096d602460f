package com.selnotix.kmss.sys.workflow.webservice;

import com.selnotix.kmss.sys.lbpmservice.webservice.LbpmDefaultStartParameter;

/**
 * Webservice启动参数实现类
 */
public class DefaultStartParameter extends LbpmDefaultStartParameter
		implements StartParameter {
}

package com.selnotix.kmss.sys.workflow.base.model;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

/**
 * 工作流模版
 */
public class SysWfTemplate extends LbpmTemplate {

}

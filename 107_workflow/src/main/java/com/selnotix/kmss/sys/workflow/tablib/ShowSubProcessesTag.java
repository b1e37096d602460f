package com.selnotix.kmss.sys.workflow.tablib;

/**
 * 显示子流程
 */
public class ShowSubProcessesTag extends com.selnotix.kmss.sys.lbpmservice.taglib.ShowSubProcessesTag {

}

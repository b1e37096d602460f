package com.selnotix.kmss.sys.workflow.tablib;

/**
 * 显示父流程
 */
public class ShowParentProcessTag extends com.selnotix.kmss.sys.lbpmservice.taglib.ShowParentProcessTag {

}

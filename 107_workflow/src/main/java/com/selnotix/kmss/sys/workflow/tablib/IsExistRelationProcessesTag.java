package com.selnotix.kmss.sys.workflow.tablib;

/**
 * 显示是否存在关联流程
 */
public class IsExistRelationProcessesTag extends com.selnotix.kmss.sys.lbpmservice.taglib.IsExistRelationProcessesTag {

}

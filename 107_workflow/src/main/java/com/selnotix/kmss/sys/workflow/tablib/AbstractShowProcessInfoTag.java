package com.selnotix.kmss.sys.workflow.tablib;

/**
 * 显示工作流相关信息
 */
public abstract class AbstractShowProcessInfoTag
		extends com.selnotix.kmss.sys.lbpmservice.taglib.AbstractShowProcessInfoTag {

}

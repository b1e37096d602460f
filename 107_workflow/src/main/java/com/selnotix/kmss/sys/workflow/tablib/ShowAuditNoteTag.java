package com.selnotix.kmss.sys.workflow.tablib;

/**
 * 显示审批注释
 */
public class ShowAuditNoteTag extends com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag {

}

/*
 * Workflow-package alias of the lbpmservice RightConfigTag, adding no behaviour.
 */
package com.selnotix.kmss.sys.workflow.tablib.right;

public class RightConfigTag extends com.selnotix.kmss.sys.lbpmservice.taglib.right.RightConfigTag {
}

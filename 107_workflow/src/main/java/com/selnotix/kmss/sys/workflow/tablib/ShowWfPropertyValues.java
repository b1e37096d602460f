/*
 * Workflow-package alias of ShowLbpmPropertyValues, adding no behaviour.
 */
package com.selnotix.kmss.sys.workflow.tablib;

import com.selnotix.kmss.sys.lbpmservice.taglib.ShowLbpmPropertyValues;

public class ShowWfPropertyValues extends ShowLbpmPropertyValues {

}

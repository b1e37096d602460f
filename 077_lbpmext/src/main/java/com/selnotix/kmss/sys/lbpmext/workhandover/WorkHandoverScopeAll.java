package com.selnotix.kmss.sys.lbpmext.workhandover;

/**
 * 所有工作交接范围<br>
 * 
 */
public class WorkHandoverScopeAll implements WorkHandoverScope {
}

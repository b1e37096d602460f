package com.selnotix.kmss.sys.lbpmext.workhandover;

/**
 * 工作交接范围接口<br>
 * 
 */
public interface WorkHandoverScope {
}

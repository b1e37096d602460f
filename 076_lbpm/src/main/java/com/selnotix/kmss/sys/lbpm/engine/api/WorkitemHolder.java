/*
 * Wraps a WorkitemInstance with its owning node holder, a saved note and a suspended flag.
 */
package com.selnotix.kmss.sys.lbpm.engine.api;

import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;

public interface WorkitemHolder {

	public NodeInstanceHolder getNodeInstanceInfo();
	
	public WorkitemInstance getWorkitem();
	
	public String getSavedNote();
	
	public boolean isSuspended();
	
}

/*
 * Declares a callback that handles one received SysModelingClusterMessage, returning nothing and
 * declaring no checked exception.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingClusterMessage;

public interface ISysModelingClusterHandlerAfterReceivier {
	
	public void doService(SysModelingClusterMessage message);
	
}

package com.selnotix.kmss.sys.oms.out.interfaces;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * Sends the organisation changes of one run to an outside system.
 */
public interface IOMSSynchroOutProvider {

	void synchro(IOMSSynchroOutContext orgContext, SysQuartzJobContext jobContext) throws Exception;
}

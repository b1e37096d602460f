/*
 * Maps the temporary execution parameter rerunIfError to a run state: absent or empty gives
 * NORMAL, "true" in any letter case gives RERUN, and any other value gives DONOTRUN.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.util.StringUtil;

public class EventListenerInterceptor {
	
	private static final String RERUN_IF_ERROR = "rerunIfError";

	public RuntimeState getRuntimeState(EventExecutionContext execution){
		String rerunIfError = (String) execution.getExecuteParameters().getTempParameters().get(RERUN_IF_ERROR);
		rerunIfError = StringUtil.getString(rerunIfError);
		if(StringUtil.isNotNull(rerunIfError)){
			if(Boolean.parseBoolean(rerunIfError)){
				return RuntimeState.RERUN;
			}
			return RuntimeState.DONOTRUN;
		}
		return RuntimeState.NORMAL;
	}
	
}

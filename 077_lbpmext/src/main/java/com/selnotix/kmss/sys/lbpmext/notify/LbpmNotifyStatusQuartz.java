/*
 * A quartz-schedulable model that has no form class. The id constructor assigns fdId only when the
 * given id is non-empty, so otherwise fdId stays as the base class set it.
 */
package com.selnotix.kmss.sys.lbpmext.notify;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.util.StringUtil;

public class LbpmNotifyStatusQuartz extends BaseModel implements ISysQuartzModel {
	@Override
	public Class getFormClass() {
		return null;
	}
	
	public LbpmNotifyStatusQuartz(String fdId){
		if(StringUtil.isNotNull(fdId)){
			this.fdId = fdId;
		}
		
	}
	public LbpmNotifyStatusQuartz(){
		
	}
}

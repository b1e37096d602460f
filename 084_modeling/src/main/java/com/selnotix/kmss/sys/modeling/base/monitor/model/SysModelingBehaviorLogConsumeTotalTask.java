package com.selnotix.kmss.sys.modeling.base.monitor.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

/**
 * A stored timer job of an older release that summed up business trigger run times. The module
 * now sums them up itself: at start each stored job is removed, with its timer.
 */
public class SysModelingBehaviorLogConsumeTotalTask extends BaseModel implements ISysQuartzModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept to be removed, never edited through a form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}

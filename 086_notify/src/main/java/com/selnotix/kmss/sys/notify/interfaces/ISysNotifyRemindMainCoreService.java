/*
 * Scheduler contract for reminders. Adding and updating take a quartz context that gives timing,
 * targets and message text, together with the remind main model. Deleting needs only the base
 * model and a bundle string.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysNotifyRemindMainCoreService extends ICoreOuterService {

	public void addScheduler(ISysNotifyRemindQuartzModelContext modelContext, ISysNotifyRemindMainModel model)
			throws Exception;

	public void updateScheduler(ISysNotifyRemindQuartzModelContext modelContext, ISysNotifyRemindMainModel model)
			throws Exception;

	public void deleteScheduler(IBaseModel model, String bundle) throws Exception;

}

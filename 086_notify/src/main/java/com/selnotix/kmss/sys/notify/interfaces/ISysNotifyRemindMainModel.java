/*
 * Quartz-schedulable model contract carrying a remind-main context model through a getter and a
 * setter.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

public interface ISysNotifyRemindMainModel extends ISysQuartzModel {

	public SysNotifyRemindMainContextModel getSysNotifyRemindMainContextModel();

	public void setSysNotifyRemindMainContextModel(SysNotifyRemindMainContextModel modelContext);
}

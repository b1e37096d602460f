/*
 * Quartz-schedulable model contract that carries a remind-category context model through one
 * getter and setter pair.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

public interface ISysNotifyRemindCategoryModel extends ISysQuartzModel {

	public SysNotifyRemindCategoryContextModel getSysNotifyRemindCategoryContextModel();

	public void setSysNotifyRemindCategoryContextModel(SysNotifyRemindCategoryContextModel modelContext);
}

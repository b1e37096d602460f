/*
 * Holds a list of SysNotifyRemindMain models behind a getter and setter.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class SysNotifyRemindMainContextModel {

	public List<SysNotifyRemindMain> getSysNotifyRemindMainList() {
		return sysNotifyRemindMainList;
	}

	public void setSysNotifyRemindMainList(List<SysNotifyRemindMain> sysNotifyRemindMainList) {
		this.sysNotifyRemindMainList = sysNotifyRemindMainList;
	}

	/**
	 * Starts as an AutoArrayList built with the element class rather than null.
	 */
	private List<SysNotifyRemindMain> sysNotifyRemindMainList = new AutoArrayList(SysNotifyRemindMain.class);
}

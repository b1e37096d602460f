/*
 * Wraps a list of SysNotifyRemindMainForm objects behind a getter and setter.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindMainForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class SysNotifyRemindMainContextForm {

	public List<SysNotifyRemindMainForm> getSysNotifyRemindMainFormList() {
		return sysNotifyRemindMainFormList;
	}

	public void setSysNotifyRemindMainFormList(List<SysNotifyRemindMainForm> sysNotifyRemindMainFormList) {
		this.sysNotifyRemindMainFormList = sysNotifyRemindMainFormList;
	}

	/**
	 * Starts as an AutoArrayList built with the element class, not null; setting a new list
	 * replaces it.
	 */
	private List<SysNotifyRemindMainForm> sysNotifyRemindMainFormList = new AutoArrayList(SysNotifyRemindMainForm.class);
}

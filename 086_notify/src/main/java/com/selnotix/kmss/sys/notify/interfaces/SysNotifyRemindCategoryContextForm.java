/*
 * Wraps a list of SysNotifyRemindCategoryForm objects behind a getter and setter, so they travel
 * as one object.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindCategoryForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class SysNotifyRemindCategoryContextForm {

	public List<SysNotifyRemindCategoryForm> getSysNotifyRemindCategoryFormList() {
		return sysNotifyRemindCategoryFormList;
	}

	public void setSysNotifyRemindCategoryFormList(List<SysNotifyRemindCategoryForm> sysNotifyRemindCategoryFormList) {
		this.sysNotifyRemindCategoryFormList = sysNotifyRemindCategoryFormList;
	}

	/**
	 * Starts as an AutoArrayList built with the element class rather than null; the setter
	 * replaces it wholesale.
	 */
	private List<SysNotifyRemindCategoryForm> sysNotifyRemindCategoryFormList = new AutoArrayList(SysNotifyRemindCategoryForm.class);
	
}

/*
 * Serializable holder for a list of SysNotifyRemindCategory models, exposed through a getter and
 * setter.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCategory;
import com.selnotix.kmss.util.AutoArrayList;

import java.io.Serializable;
import java.util.List;

public class SysNotifyRemindCategoryContextModel implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 4889867039942914908L;

	public List<SysNotifyRemindCategory> getSysNotifyRemindCategoryList() {
		return sysNotifyRemindCategoryList;
	}

	public void setSysNotifyRemindCategoryList(List<SysNotifyRemindCategory> sysNotifyRemindCategoryList) {
		this.sysNotifyRemindCategoryList = sysNotifyRemindCategoryList;
	}

	/**
	 * Starts as an AutoArrayList built with the element class rather than null; the setter
	 * replaces it outright.
	 */
	private List<SysNotifyRemindCategory> sysNotifyRemindCategoryList = new AutoArrayList(SysNotifyRemindCategory.class);
}

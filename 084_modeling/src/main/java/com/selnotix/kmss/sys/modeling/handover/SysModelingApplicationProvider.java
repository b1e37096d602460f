/*
 * Lists the handover items for modeling applications: one each for the authReaders, authEditors
 * and fdBusinessAdmins properties, each paired with a display string looked up from the
 * sys-modeling-base resource bundle. A new list is built on every call to items(), so callers
 * never share it.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SysModelingApplicationProvider extends AbstractCateTempProvider{

	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<>();
		addHandoverItem(items, "authReaders", ResourceUtil.getString(
				"sys-modeling-base:modeling.app.userAvailable"));
		addHandoverItem(items, "authEditors", ResourceUtil.getString(
				"sys-modeling-base:modeling.app.maintainablePerson"));
		addHandoverItem(items, "fdBusinessAdmins", ResourceUtil.getString(
				"sys-modeling-base:modeling.app.businessAdministrator"));
		return items;
	}

}

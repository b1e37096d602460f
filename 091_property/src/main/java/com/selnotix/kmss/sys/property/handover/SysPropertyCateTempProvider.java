/*
 * Lists two handover items, readers and editors, for category-template handover; a new list is
 * built on each call.
 */
package com.selnotix.kmss.sys.property.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SysPropertyCateTempProvider extends AbstractCateTempProvider {
	@Override
	public List<HandoverItem> items() throws Exception {
		// Bundle key prefix; each label key is this prefix plus the item key, so authReaders reads
		// sysHandoverConfigHandler.authReaders under this bundle.
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authReaders", ResourceUtil.getString(
				messagePre + "authReaders"));
		addHandoverItem(items, "authEditors", ResourceUtil.getString(
				messagePre + "authEditors"));
		return items;
	}

}

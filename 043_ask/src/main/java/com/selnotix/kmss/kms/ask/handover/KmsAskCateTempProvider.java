/*
 * Supplies the handover items for this category template: two items, keyed authReaders and
 * authEditors, each labelled with a localized message looked up under a shared resource-key
 * prefix.
 */
package com.selnotix.kmss.kms.ask.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmsAskCateTempProvider extends AbstractCateTempProvider{
	@Override
	public List<HandoverItem> items() throws Exception {
		// Each label key is this prefix followed by the item key, so the key and the label suffix
		// stay the same.
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authReaders",ResourceUtil.getString(messagePre + "authReaders"));
		addHandoverItem(items, "authEditors",ResourceUtil.getString(messagePre + "authEditors"));
		return items;
	}

}

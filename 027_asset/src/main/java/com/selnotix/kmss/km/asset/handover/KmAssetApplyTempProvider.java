/*
 * Returns two handover items, authReaders and authEditors. Each is labelled with text looked up
 * under the catetemplate handler resource prefix and registered through the inherited
 * addHandoverItem. A new list is built on every call.
 */
package com.selnotix.kmss.km.asset.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmAssetApplyTempProvider extends AbstractCateTempProvider {
	@Override
	public List<HandoverItem> items() throws Exception {
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authReaders", ResourceUtil.getString(messagePre + "authReaders"));
		addHandoverItem(items, "authEditors", ResourceUtil.getString(messagePre + "authEditors"));
		return items;
	}
}

/*
 * Supplies the category-template handover items, one for reader permissions and one for editor
 * permissions, each labelled by a localized string.
 */
package com.selnotix.kmss.km.provider.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmProviderCateTempProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		// Each label key is this prefix plus the item key, e.g. the prefix followed by
		// "authReaders".
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		// 读者
		addHandoverItem(items, "authReaders",
				ResourceUtil.getString(messagePre + "authReaders"));
		// 编辑者
		addHandoverItem(items, "authEditors",
				ResourceUtil.getString(messagePre + "authEditors"));

		return items;
	}

}

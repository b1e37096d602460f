/*
 * Supplies the handover items for topic category templates: four permission fields, each paired
 * with a display label looked up under one shared message prefix, added in a fixed order.
 */
package com.selnotix.kmss.kms.kmtopic.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmsTopicCateTempProvider extends AbstractCateTempProvider {
	@Override
	public List<HandoverItem> items() throws Exception {
		// The prefix ends with a dot, so each field name appended below forms the full key, e.g.
		// the prefix followed by "authReaders".
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<>();
		addHandoverItem(items, "authReaders",
				ResourceUtil.getString(messagePre + "authReaders"));
		addHandoverItem(items, "authEditors",
				ResourceUtil.getString(messagePre + "authEditors"));
		addHandoverItem(items, "authTmpReaders",
				ResourceUtil.getString(messagePre + "authTmpReaders"));
		addHandoverItem(items, "authTmpEditors",
				ResourceUtil.getString(messagePre + "authTmpEditors"));
		return items;
	}
}

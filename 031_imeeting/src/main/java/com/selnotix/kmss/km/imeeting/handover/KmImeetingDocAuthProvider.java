/*
 * Lists four meeting document permission handover items: readers, attachment print, attachment
 * copy and attachment download. Each entry is built through the inherited addHandoverItem of the
 * category/template provider base.
 */
package com.selnotix.kmss.km.imeeting.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImeetingDocAuthProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		// The list is returned in the order the items are added here.
		addHandoverItem(items, "authReaders", getMessage("authReaders"));
		addHandoverItem(items, "authAttPrints", getMessage("authAttPrints"));
		addHandoverItem(items, "authAttCopys", getMessage("authAttCopys"));
		addHandoverItem(items, "authAttDownloads", getMessage("authAttDownloads"));
		return items;
	}
	
	/**
	 * Labels come from the shared handover-auth bundle, with the key formed as prefix plus item,
	 * e.g. authReaders becomes sys-handover-support-config-auth:sysHandoverDocAuth.authReaders.
	 */
	private String getMessage(String item) {
		String msgkey = "sys-handover-support-config-auth:sysHandoverDocAuth.";
		return ResourceUtil.getString(msgkey + item);
	}

}

/*
 * Builds the handover items for document permission fields. One item covers app receive readers
 * and takes its label from the imissive send-template resources. Four items cover readers and
 * attachment print, copy and download rights and take their labels from the shared handover
 * doc-auth bundle. Each item is registered through the inherited addHandoverItem.
 */
package com.selnotix.kmss.km.imissive.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @批文解析类
 */
public class KmImissiveDocAuthProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authAppRecReaders", ResourceUtil.getString("km-imissive:kmImissiveSendTemplate.authAppRecReaderIds"));
		addHandoverItem(items, "authReaders", getMessage("authReaders"));
		addHandoverItem(items, "authAttPrints", getMessage("authAttPrints"));
		addHandoverItem(items, "authAttCopys", getMessage("authAttCopys"));
		addHandoverItem(items, "authAttDownloads", getMessage("authAttDownloads"));
		return items;
	}

	/**
	 * Prepends the doc-auth bundle prefix, so the suffix "authReaders" resolves the key
	 * "sys-handover-support-config-auth:sysHandoverDocAuth.authReaders".
	 */
	private String getMessage(String suffix) {
		String pre = "sys-handover-support-config-auth:sysHandoverDocAuth.";
		return ResourceUtil.getString(pre + suffix);
	}

}

/*
 * Returns four handover items for document rights: readers, attachment printing, attachment
 * copying and attachment downloading. Each is registered through the inherited addHandoverItem,
 * with its label resolved by getMessage from the document-auth resource prefix. A new list is
 * built on every call.
 */
package com.selnotix.kmss.km.asset.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmAssetApplyProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<>();
		addHandoverItem(items, "authReaders", getMessage("authReaders"));
		addHandoverItem(items, "authAttPrints", getMessage("authAttPrints"));
		addHandoverItem(items, "authAttCopys", getMessage("authAttCopys"));
		addHandoverItem(items, "authAttDownloads", getMessage("authAttDownloads"));
		return items;
	}

	/**
	 * 获取资源文件的值
	 * @param suffix 资源key的后面部分
	 * @return
	 */
	private String getMessage(String suffix) {
		// The suffix is appended to the prefix, so getMessage("authAttPrints") looks up
		// sys-handover-support-config-auth:sysHandoverDocAuth.authAttPrints.
		String pre = "sys-handover-support-config-auth:sysHandoverDocAuth.";
		return ResourceUtil.getString(pre + suffix);
	}
}

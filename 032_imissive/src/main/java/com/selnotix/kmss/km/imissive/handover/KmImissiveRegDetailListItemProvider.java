/*
 * Offers a single handover item, the fdOrg property of registration detail records, handled by its
 * own item handler.
 */
package com.selnotix.kmss.km.imissive.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @登记详情解析类
 */
public class KmImissiveRegDetailListItemProvider implements IHandoverProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "fdOrg", ResourceUtil.getString("km-imissive:kmImissiveRegDetailList.fdOrg"));
		return items;
	}

	/**
	 * Each item gets a new handler bound to the same attribute name, so that handler's search
	 * filters on this property.
	 */
	public void addHandoverItem(List<HandoverItem> items, String fdAttribute, String messageKey) throws Exception {
		HandoverItem item = new HandoverItem(fdAttribute, messageKey, new KmImissiveRegDetailListItemHandler(fdAttribute));
		items.add(item);
	}

}

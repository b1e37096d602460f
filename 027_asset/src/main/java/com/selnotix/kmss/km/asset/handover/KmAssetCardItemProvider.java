/*
 * Offers a single handover item, fdResponsiblePerson, labelled from the km-asset resources.
 * addHandoverItem pairs each attribute with a new KmAssetCardItemHandler for that same attribute,
 * so the handler filters and lists cards by it.
 */
package com.selnotix.kmss.km.asset.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmAssetCardItemProvider implements IHandoverProvider {
	@Override
	public List<HandoverItem> items() throws Exception {
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "fdResponsiblePerson", ResourceUtil.getString("km-asset:kmAssetCard.fdResponsiblePerson"));
		return items;
	}

	/**
	 * The third argument receives label text that has already been resolved, as items passes the
	 * result of ResourceUtil.getString.
	 */
	public void addHandoverItem(List<HandoverItem> items, String fdAttribute, String messageKey) throws Exception {
		HandoverItem item = new HandoverItem(fdAttribute, messageKey, new KmAssetCardItemHandler(fdAttribute));
		items.add(item);
	}
}

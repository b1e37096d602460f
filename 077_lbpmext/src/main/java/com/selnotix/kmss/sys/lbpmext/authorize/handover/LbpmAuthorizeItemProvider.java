/*
 * Registers one handover item, fdAuthorizedPerson, with its localized label, handled by
 * LbpmAuthorizeItemHandler.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class LbpmAuthorizeItemProvider  implements IHandoverProvider {

    @Override
    public List<HandoverItem> items() throws Exception {

        List<HandoverItem> items = new ArrayList<>();
        this.addHandoverItem(items, "fdAuthorizedPerson", ResourceUtil.getString("sys-lbpmext-authorize:lbpmAuthorizeHistory.fdAuthorizedPerson"));

        return items;
    }

    /**
     * Uses the same attribute name both as the item key and for the handler, so the handler
     * queries that property.
     */
    public void addHandoverItem(List<HandoverItem> items, String fdAttribute, String messageKey) throws Exception {

        HandoverItem item = new HandoverItem(fdAttribute, messageKey, new LbpmAuthorizeItemHandler(fdAttribute));
        items.add(item);
    }
}

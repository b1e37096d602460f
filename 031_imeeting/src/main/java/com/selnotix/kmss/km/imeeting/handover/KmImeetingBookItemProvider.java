/*
 * Supplies the handover items for meeting bookings: a single docCreator item with a localized
 * label. Each item is given a handler built with the same key, so label and handler refer to one
 * field.
 */
package com.selnotix.kmss.km.imeeting.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImeetingBookItemProvider implements IHandoverProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<HandoverItem>();
        addHandoverItem(items, "docCreator",
                ResourceUtil.getString("km-imeeting:kmImeetingBook.docCreator"));
        return items;
    }

    /**
     * The key goes to both the item and its handler. Items are appended to the caller's list in
     * call order.
     */
    public void addHandoverItem(List<HandoverItem> items, String key, String msg) throws Exception {
        HandoverItem handoverItem = new HandoverItem(key, msg,
                new KmImeetingBookItemHandler(key));
        items.add(handoverItem);
    }

}

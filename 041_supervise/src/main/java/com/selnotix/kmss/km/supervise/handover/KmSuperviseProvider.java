/*
 * Offers the supervision-record handover items, sponsor and leads, each with a localized label and
 * its own KmSuperviseHandler built for that attribute.
 */
package com.selnotix.kmss.km.supervise.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmSuperviseProvider implements IHandoverProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<HandoverItem>();

        addHandoverItem(items, "fdSponsor", ResourceUtil.getString("km-supervise:kmSuperviseMain.fdSponsor"));
        addHandoverItem(items, "fdLeads", ResourceUtil.getString("km-supervise:kmSuperviseMain.fdLeads"));
        return items;
    }

    /**
     * A new handler is created for each item, so each one queries with its own attribute name.
     */
    public void addHandoverItem(List<HandoverItem> items, String attribute,
            String name) throws Exception {
        HandoverItem item = new HandoverItem(attribute, name, new KmSuperviseHandler(attribute));
        items.add(item);
    }

}

/*
 * Offers one handover item for supervision tasks, the sponsor, labeled from the km-supervise
 * resources and served by a KmSuperviseTaskHandler bound to fdSponsor.
 */
package com.selnotix.kmss.km.supervise.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmSuperviseTaskProvider implements IHandoverProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<HandoverItem>();
        addHandoverItem(items, "fdSponsor", ResourceUtil.getString("km-supervise:kmSuperviseTask.fdSponsor"));
        return items;
    }

    /**
     * Builds a new handler for each item, so the attribute name stays fixed for that handler's
     * queries.
     */
    public void addHandoverItem(List<HandoverItem> items, String attribute,
            String name) throws Exception {
        HandoverItem item = new HandoverItem(attribute, name, new KmSuperviseTaskHandler(attribute));
        items.add(item);
    }
}

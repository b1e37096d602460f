/*
 * Supplies handover configuration for search. Each call builds a new list holding a single item
 * for the search reader permission field, labelled from a resource key.
 */
package com.selnotix.kmss.sys.search.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * sys-handover配置信息提供者
 */
public class SysSearchProvider extends AbstractCateTempProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<HandoverItem>();
        addHandoverItem(items, "authSearchReaders",
                ResourceUtil.getString("model.tempReaderName"));
        return items;
    }
}

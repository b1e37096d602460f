/*
 * Lists the five document-permission fields of a modeling record that can be handed over, each
 * paired with a label resolved from the handover auth resource bundle.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SysModelingDocAuthProvider extends AbstractCateTempProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        // The order of the calls is the order in which the items are offered.
        List<HandoverItem> items = new ArrayList<HandoverItem>();
        addHandoverItem(items, "authReaders",
                getMessage("authReaders"));
        addHandoverItem(items, "authEditors",
                getMessage("authEditors"));
        addHandoverItem(items, "authAttPrints",
                getMessage("authAttPrints"));
        addHandoverItem(items, "authAttCopys",
                getMessage("authAttCopys"));
        addHandoverItem(items, "authAttDownloads",
                getMessage("authAttDownloads"));
        return items;
    }

    /**
     * Joins the fixed bundle and key path with suffix, so "authEditors" looks up
     * "sys-handover-support-config-auth:sysHandoverDocAuth.authEditors".
     */
    private String getMessage(String suffix) {
        String pre = "sys-handover-support-config-auth:sysHandoverDocAuth.";
        return ResourceUtil.getString(pre + suffix);
    }

    /**
     * Only delegates to the parent; the third argument receives the already resolved label text.
     */
    @Override
    public void addHandoverItem(List<HandoverItem> items, String fdAttribute,
            String messageKey) throws Exception {
        super.addHandoverItem(items, fdAttribute, messageKey);
    }

}

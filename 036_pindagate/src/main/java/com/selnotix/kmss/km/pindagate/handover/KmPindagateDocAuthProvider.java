/*
 * Offers a single handover item for this module's documents, the reader permission, with its label
 * read from the shared document-auth handover bundle.
 */
package com.selnotix.kmss.km.pindagate.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmPindagateDocAuthProvider extends AbstractCateTempProvider {

    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<>();
        addHandoverItem(items, "authReaders", getMessage("authReaders"));
        return items;
    }

    /**
     * Builds the resource key by appending the suffix to the shared prefix, e.g. "authReaders"
     * becomes "sys-handover-support-config-auth:sysHandoverDocAuth.authReaders".
     */
    private String getMessage(String suffix) {
        String pre = "sys-handover-support-config-auth:sysHandoverDocAuth.";
        return ResourceUtil.getString(pre + suffix);
    }
}

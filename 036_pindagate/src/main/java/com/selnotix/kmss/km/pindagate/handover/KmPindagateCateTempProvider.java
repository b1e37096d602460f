/*
 * Lists the permission items that can be handed over for this module's category templates. There
 * are four items in a fixed order: readers and editors labelled from this module's resources, then
 * temporary readers and editors labelled from the shared handover resources.
 */
package com.selnotix.kmss.km.pindagate.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类模板配置
 */
public class KmPindagateCateTempProvider extends AbstractCateTempProvider {
    public List<HandoverItem> items() throws Exception {
        // Prefix for keys in the shared handover bundle; the item name is appended to it, e.g.
        // "...sysHandoverConfigHandler.authTmpReaders".
        String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler"
                + ".";
        List<HandoverItem> items = new ArrayList<>();
        addHandoverItem(items, "authReaders",
        		ResourceUtil.getString("km-pindagate:table.kmPindagateTemplateUser"));
        addHandoverItem(items, "authEditors",
                ResourceUtil.getString("km-pindagate:table.kmPindagateTemplateEditor"));
        // Unlike the two entries above, the temporary-permission labels come from the common
        // handover bundle, not from km-pindagate.
        addHandoverItem(
                items, "authTmpReaders", ResourceUtil
                        .getString(messagePre + "authTmpReaders"));
        addHandoverItem(
                items, "authTmpEditors", ResourceUtil
                        .getString(messagePre + "authTmpEditors"));
        return items;
    }
}

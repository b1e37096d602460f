/*
 * Lists the permission items of the module's main document categories that can be handed over.
 * Only readers and editors are included, both labelled from this module's resources. The
 * temporary-permission items listed by KmPindagateCateTempProvider are left out here.
 */
package com.selnotix.kmss.km.pindagate.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块主文档分类权限
 */
public class KmPindagateMainCateTempProvider extends AbstractCateTempProvider {
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<>();
        addHandoverItem(items, "authReaders",
        		ResourceUtil.getString("km-pindagate:table.kmPindagateTemplateUser"));
        addHandoverItem(items, "authEditors",
                ResourceUtil.getString("km-pindagate:table.kmPindagateTemplateEditor"));
        return items;
    }
}

/*
 * Lists the three task properties that can be handed over, toSysOrgPerform, toSysOrgCc and
 * fdAppoint, in that order, each with a localized label and its own SysTaskHandler. Of these, only
 * the performer and appointer items are screened by the handler's org type check.
 */
package com.selnotix.kmss.sys.task.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供者:任务操作
 */
public class SysTaskProvider implements IHandoverProvider {

    @Override
    public List<HandoverItem> items() throws Exception {
        List<HandoverItem> items = new ArrayList<HandoverItem>();
        addHandoverItem(items,
                "toSysOrgPerform",
                ResourceUtil.getString("sys-task:sysTaskMain.fdPerform"));
        addHandoverItem(items,
                "toSysOrgCc",
                ResourceUtil.getString("sys-task:sysTaskMainCc.fdCcId"));
        addHandoverItem(items,
                "fdAppoint",
                ResourceUtil.getString("sys-task:sysTaskMain.fdAppoint"));
        return items;
    }

    /**
     * messageKey receives the label text already resolved by ResourceUtil, not a key.
     */
    public void addHandoverItem(List<HandoverItem> items, String fdAttribute,
            String messageKey) throws Exception {
        HandoverItem item = new HandoverItem(fdAttribute, messageKey,
                new SysTaskHandler(fdAttribute));
        items.add(item);
    }

}

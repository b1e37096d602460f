/*
 * Caches the full list of URL block rules. The list is loaded from the service on first use and
 * dropped whenever a cluster message arrives, so the next lookup reloads it from the database.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminUrlBlock;
import com.selnotix.kmss.sys.admin.threadmonitor.service.ISysAdminUrlBlockService;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.List;

public class SysAdminUrlBlockCacheManager extends DefaultMessageReceiver {

    private List<SysAdminUrlBlock> allUrlBlocks = null;

    private ISysAdminUrlBlockService sysAdminUrlBlockService;

    public List<SysAdminUrlBlock> getAllUrlBlock() {
        try {
            // Reads the field once into a local, so a concurrent reset cannot make this call
            // return null.
            List<SysAdminUrlBlock> blocks = allUrlBlocks;
            if (blocks == null) {
                blocks = sysAdminUrlBlockService.findList(null, null);
                allUrlBlocks = blocks;
            }
            return blocks;
        } catch (Exception e) {
            // Load failures reach the filter as an unchecked exception.
            throw new KmssRuntimeException(e);
        }
    }

    @Override
	public void receiveMessage(IMessage message) throws Exception {
        allUrlBlocks = null;
    }

    public void setSysAdminUrlBlockService(
            ISysAdminUrlBlockService sysAdminUrlBlockService) {
        this.sysAdminUrlBlockService = sysAdminUrlBlockService;
    }
}

/*
 * Looks up the seal-use service once through the plugin framework and keeps it in a static field
 * for later calls.
 */
package com.selnotix.kmss.elec.core.seal.util;

import com.selnotix.kmss.elec.core.seal.service.IElecSealUseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

public class CoreSealUtils {

    private final static  String SEAL_USE_LEDGER_ID = "com.selnotix.kmss.elec.core.seal.ledger";

    private final static  String SEAL_USE_LEDGER_ITEM = "connector";

    private static IElecSealUseService sealUseService = null;

    /**
     * Reads the "bean" parameter of the extension registered under the ledger id and its connector
     * item. If that lookup gives null, the field stays null and the next call looks it up again.
     */
    public static IElecSealUseService getSealUseService() {
        if(sealUseService == null) {
            IExtension extension = Plugin.getExtension(SEAL_USE_LEDGER_ID, "*", SEAL_USE_LEDGER_ITEM);
            sealUseService = (IElecSealUseService) Plugin.getParamValue(extension, "bean");
        }
        return sealUseService;
    }
}

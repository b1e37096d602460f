/*
 * Shuts the server down. It prints the message if one is given and closes the plugin context when
 * it is an AbstractApplicationContext. It always ends by throwing ServerShutdownException, so
 * control never returns normally to the caller.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.framework.plugin.core.context.AbstractApplicationContext;
import com.selnotix.kmss.framework.plugin.core.context.PluginContext;
import com.selnotix.kmss.framework.plugin.service.ExternalService;
import com.selnotix.kmss.sys.cluster.exception.ServerShutdownException;

public abstract class SystemUtils {
    
    public static void shutdown(String message) throws ServerShutdownException {
        if (message != null) {
            System.out.println(message);
        }
        PluginContext plugin = ExternalService.getPluginContext();
        if (plugin instanceof AbstractApplicationContext) {
            ((AbstractApplicationContext) plugin).close();
        }
        throw new ServerShutdownException();
    }


}

/*
 * Inherits all application-config handling from SysAppConfigAction and adds nothing of its own.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;

public class kmPindagateCacheConfigAction extends SysAppConfigAction {

}

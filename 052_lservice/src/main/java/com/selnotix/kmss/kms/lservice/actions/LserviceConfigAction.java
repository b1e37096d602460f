/*
 * Reuses the inherited application config action unchanged for this module.
 */
package com.selnotix.kmss.kms.lservice.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;

public class LserviceConfigAction extends SysAppConfigAction {
}

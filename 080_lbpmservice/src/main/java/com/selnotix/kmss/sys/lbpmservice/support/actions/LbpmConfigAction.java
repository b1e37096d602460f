/*
 * Workflow configuration action that adds nothing to the inherited app-config action.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;

public class LbpmConfigAction extends SysAppConfigAction {



}

/*
 * Category configuration action that declares nothing of its own; all behavior comes from
 * SysAppConfigAction.
 */
package com.selnotix.kmss.kms.category.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;

public class KmsCategoryMainConfigAction extends SysAppConfigAction {
}

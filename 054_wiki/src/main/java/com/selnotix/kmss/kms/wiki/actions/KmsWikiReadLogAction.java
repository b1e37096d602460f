/*
 * Inherits all read log request handling from the shared read log action and adds nothing.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.sys.readlog.actions.SysReadLogAction;

public class KmsWikiReadLogAction extends SysReadLogAction {

}

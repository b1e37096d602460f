/*
 * Inherits all attachment request handling from the shared attachment action and adds nothing.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.sys.attachment.actions.SysAttMainAction;

public class KmsWikiAttMain extends SysAttMainAction {

}

package com.selnotix.kmss.sys.doc.actions;

import com.selnotix.kmss.common.actions.DataAction;

/**
 * Requests on knowledge documents, listed under their categories; the modules' document
 * actions build on it.
 */
public class SysDocBaseInfoAction extends DataAction {
}

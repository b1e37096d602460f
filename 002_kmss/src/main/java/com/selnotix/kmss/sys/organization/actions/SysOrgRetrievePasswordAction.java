package com.selnotix.kmss.sys.organization.actions;

/**
 * Retrieving a forgotten password on the PC pages. The steps (account check, code by SMS,
 * new password) are those of the person action and its mobile twin SysMobileRetrievePasswordAction,
 * which logs under this class.
 */
public class SysOrgRetrievePasswordAction extends SysOrgPersonInfoAction {

}

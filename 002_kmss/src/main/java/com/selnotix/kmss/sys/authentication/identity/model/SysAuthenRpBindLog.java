/*
 * Inherits everything from SysAuthenRpLog and declares no members of its own.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

public class SysAuthenRpBindLog extends SysAuthenRpLog{
}

/*
 * Checked exception for a user whose SMS sends come too close together; the message names the
 * user.
 */
package com.selnotix.kmss.sys.notify.exception;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * check短信发送频率过于频繁
 * 
 *
 */
public class SmsSendingIntervalTimeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the login name and id from target, so a null person fails with NullPointerException.
	 */
	public SmsSendingIntervalTimeException(SysOrgPerson target) {
		super(target.getFdLoginName() + "用户["+target.getFdId()+"]短信发送频率过于频繁!");
	}

	public SmsSendingIntervalTimeException(String fdId) {
		super("用户["+fdId+"]短信发送频率过于频繁!");
	}
	
}

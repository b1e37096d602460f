/*
 * Checked exception for a user who has gone past the maximum number of SMS sends; the message
 * names the user.
 */
package com.selnotix.kmss.sys.notify.exception;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * check短信发送次数
 * 
 *
 */
public class SmsMaxTimesLimitationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the login name and id from target, so a null person fails with NullPointerException.
	 */
	public SmsMaxTimesLimitationException(SysOrgPerson target) {
		super(target.getFdLoginName() + "用户["+target.getFdId()+"]已超出最大短信发送次数限制!");
	}

	public SmsMaxTimesLimitationException(String fdId) {
		super("用户["+fdId+"]已超出最大短信发送次数限制!");
	}
	
}

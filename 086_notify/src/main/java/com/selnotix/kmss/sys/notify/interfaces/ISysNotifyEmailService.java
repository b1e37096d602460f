/*
 * Email service contract answering, as a boolean, whether emails are shown.
 */
package com.selnotix.kmss.sys.notify.interfaces;

public interface ISysNotifyEmailService {

	public boolean isShowEmails() throws Exception;
}

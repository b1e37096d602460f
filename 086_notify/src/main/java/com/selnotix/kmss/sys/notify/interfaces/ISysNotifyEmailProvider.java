/*
 * Email provider contract: send a test message from a NotifyContext, returning a String.
 */
package com.selnotix.kmss.sys.notify.interfaces;

/**
 * 邮件通知提供者
 */
public interface ISysNotifyEmailProvider {
	public String sendTest(NotifyContext notifyContext) throws Exception;
}

/*
 * Message-type key that SysNotifyMessageReceiver matches before it updates mail settings.
 */
package com.selnotix.kmss.sys.notify.cluster;

public class SysNotifyMessageType {
	
	public static final String NOTIFY_MESSAGE_MAIL_SETTING_UPDATE = 
			"notifyMessageMailSettingUpdate";
	
}

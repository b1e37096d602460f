/*
 * Holds the message-type key that marks a data source setting update.
 */
package com.selnotix.kmss.component.dbop.message;

public class CompDbopMessageType {

	public static final String NOTIFY_MESSAGE_RDB_SETTING_UPDATE = "notifyMessageRDBSettingUpdate";
}

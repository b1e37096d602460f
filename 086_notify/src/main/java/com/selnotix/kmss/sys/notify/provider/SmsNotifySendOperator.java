/*
 * Sends a plain SMS with no rate limits: operate passes the model, the builder's notify context
 * and the subclass's replacement map to sysNotifyMainCoreService.sendSms.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendBuilder;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendOperator;

import java.util.HashMap;

public abstract class SmsNotifySendOperator<T> extends ISysNotifySendOperator<T> {
	/**
	 * This constructor does not assign it, so it must be set before operate runs.
	 */
	protected ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	public SmsNotifySendOperator(ISysNotifySendBuilder<T> builder) {
		super(builder);
	}
	
	public abstract HashMap getReplaceMap() throws Exception;
	
	@Override
	public void operate() throws Exception {
		sysNotifyMainCoreService.sendSms(getSysNotifyModel(), builder.getNotifyContext(), getReplaceMap());
	}

}

/*
 * Sending is delegated to the operator given to the constructor: send() only calls its operate()
 * method and lets any exception propagate.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendAbstract;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendOperator;

/**
 * 通知中心返回发送信息接口实现类
 *
 */
public class SysNotifySendImpl extends ISysNotifySendAbstract {

	public SysNotifySendImpl(
			ISysNotifySendOperator sysNotifySendOperator) {
		super(sysNotifySendOperator);
	}

	@Override
	public void send () throws Exception {
		this.sysNotifySendOperator.operate();
	}
}

package com.selnotix.kmss.sys.webservice2.exception;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * A web service call refused by the module's checks; the message key names the reason in the
 * sys-webservice2 resources (e.g. "sysWs.errMsg.illegal.ip").
 */
public class SysWsException extends KmssException {

	private static final long serialVersionUID = 1L;

	public SysWsException(String messageKey) {
		super(new KmssMessage("sys-webservice2:" + messageKey));
	}

	public SysWsException(String messageKey, Object param) {
		super(new KmssMessage("sys-webservice2:" + messageKey, param));
	}
}

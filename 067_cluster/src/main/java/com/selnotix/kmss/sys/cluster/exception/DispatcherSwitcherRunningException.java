/*
 * Runtime exception raised when a dispatcher switch starts while another is running; its text
 * comes from a sys-cluster message key.
 */
package com.selnotix.kmss.sys.cluster.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

public class DispatcherSwitcherRunningException extends KmssRuntimeException {

	private static final long serialVersionUID = 2589391089078190992L;

	public DispatcherSwitcherRunningException() {
		super(new KmssMessage("sys-cluster:exception.dispatcherSwitcherRunning"));
	}

}

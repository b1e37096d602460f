/*
 * Runtime exception with no arguments whose message object is built from one fixed key about a
 * dynamic subflow still being referenced externally.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 动态子流程外部关联异常
 */
public class LbpmDynamicSubflowRelException extends KmssRuntimeException {

	private static final long serialVersionUID = 1L;

	public LbpmDynamicSubflowRelException() {
		super(new KmssMessage("sys-lbpmservice-support:errors.lbpmDynamicSubFlowRefferenced"));
	}
}

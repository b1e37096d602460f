/*
 * Unchecked exception raised when a node still has children referring to it; its message comes
 * from a sys-authorization resource key.
 */
package com.selnotix.kmss.sys.authorization.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 存在子节点引用异常
 */
public class ChildrenConstraintException extends KmssRuntimeException {

	private static final long serialVersionUID = 2450467195685522953L;
	public ChildrenConstraintException() {
		super(new KmssMessage("sys-authorization:exception.childrenConstraint"));
	}
}

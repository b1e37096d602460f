/*
 * Unchecked exception with no message or behaviour of its own.
 */
package com.selnotix.kmss.component.locker.interfaces;

public class ComponentLockerVersionException extends RuntimeException {

	private static final long serialVersionUID = -2318938922219563560L;

}

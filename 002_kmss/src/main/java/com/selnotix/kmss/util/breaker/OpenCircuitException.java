/*
 * Checked exception that carries no fields beyond its serial version id.
 */
package com.selnotix.kmss.util.breaker;

/**
 * 熔断异常
 * 
 *
 */
public class OpenCircuitException extends Exception {

	private static final long serialVersionUID = 3412375994505419467L;

}

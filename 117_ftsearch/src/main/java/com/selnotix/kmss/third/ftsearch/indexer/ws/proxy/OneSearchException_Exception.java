package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.ws.WebFault;

/**
 * Checked exception bound to the OneSearchException fault. Its name and namespace must match the
 * fault element declared in ObjectFactory.
 */
@WebFault(name = "OneSearchException", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/")
public class OneSearchException_Exception extends Exception {

	/**
	 * Java type that goes as soapenv:Fault detail element.
	 * 
	 */
	private OneSearchException oneSearchException;

	/**
	 * Constructors that take no fault bean leave getFaultInfo returning null.
	 */
	public OneSearchException_Exception() {
		super();
	}

	/**
	 * 
	 * @param message
	 */
	public OneSearchException_Exception(final String message) {
		super(message);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public OneSearchException_Exception(final String message,
			final Throwable cause) {
		super(message, cause);
	}

	/**
	 * 
	 * @param message
	 * @param oneSearchException
	 */
	public OneSearchException_Exception(final String message,
			final OneSearchException oneSearchException) {
		super(message);
		this.oneSearchException = oneSearchException;
	}

	/**
	 * 
	 * @param message
	 * @param oneSearchException
	 * @param cause
	 */
	public OneSearchException_Exception(final String message,
			final OneSearchException oneSearchException, final Throwable cause) {
		super(message, cause);
		this.oneSearchException = oneSearchException;
	}

	/**
	 * 
	 * @return returns fault bean: com.selnotix.kmss.third.ftsearch.indexer.ws.
	 *         proxy. OneSearchException
	 */
	public OneSearchException getFaultInfo() {
		// Null unless one of the constructors taking a OneSearchException set it.
		return oneSearchException;
	}

}

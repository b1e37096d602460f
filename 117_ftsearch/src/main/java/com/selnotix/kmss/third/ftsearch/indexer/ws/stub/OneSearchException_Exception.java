/*
 * Checked exception that JAX-WS maps to the OneSearchException SOAP fault, carrying an optional
 * detail bean.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.ws.WebFault;

@WebFault(name = "OneSearchException", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/")
public class OneSearchException_Exception
    extends Exception
{

    /**
     * Detail bean; it stays null when one of the first three constructors is used.
     */
    private OneSearchException oneSearchException;

    public OneSearchException_Exception() {
    }

    public OneSearchException_Exception(String message) {
        super(message);
    }

    public OneSearchException_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public OneSearchException_Exception(String message, OneSearchException oneSearchExceptionicException) {
        super(message);
        this.oneSearchException = oneSearchExceptionicException;
    }

    public OneSearchException_Exception(String message, OneSearchException oneSearchExceptionicException, Throwable cause) {
        super(message, cause);
        this.oneSearchException = oneSearchExceptionicException;
    }

    /**
     * JAX-WS reads the fault detail through this getter; it may return null.
     */
    public OneSearchException getFaultInfo() {
        return oneSearchException;
    }

}

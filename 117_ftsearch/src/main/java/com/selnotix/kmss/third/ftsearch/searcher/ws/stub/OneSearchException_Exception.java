/*
 * Checked exception raised for a OneSearchException fault, pairing a message and optional cause
 * with the fault bean.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.ws.WebFault;

/**
 * Name and namespace match the OneSearchException element declared in ObjectFactory, which lets
 * the runtime map that fault to this class.
 */
@WebFault(name = "OneSearchException", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/")
public class OneSearchException_Exception
    extends Exception
{

    /**
     * Stays null when one of the constructors without a fault bean is used, so getFaultInfo can
     * return null.
     */
    private OneSearchException oneSearchException;

    /**
     * 
     */
    public OneSearchException_Exception() {
        super();
    }

    /**
     * 
     * @param message
     */
    public OneSearchException_Exception(String message) {
        super(message);
    }

    /**
     * 
     * @param message
     * @param cause
     */
    public OneSearchException_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 
     * @param message
     * @param oneSearchException
     */
    public OneSearchException_Exception(String message, OneSearchException oneSearchException) {
        super(message);
        this.oneSearchException = oneSearchException;
    }

    /**
     * 
     * @param message
     * @param oneSearchException
     * @param cause
     */
    public OneSearchException_Exception(String message, OneSearchException oneSearchException, Throwable cause) {
        super(message, cause);
        this.oneSearchException = oneSearchException;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.selnotix.kmss.third.ftsearch.searcher.ws.stub.OneSearchException
     */
    public OneSearchException getFaultInfo() {
        return oneSearchException;
    }

}

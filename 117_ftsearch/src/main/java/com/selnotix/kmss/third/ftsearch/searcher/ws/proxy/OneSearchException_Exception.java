/*
 * Checked exception a client port throws when the service answers with a OneSearchException fault;
 * @WebFault links it to that fault element, and the detail bean, if given, is kept in a field and
 * returned by getFaultInfo.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.ws.WebFault;

@WebFault(name = "OneSearchException", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/")
public class OneSearchException_Exception
    extends Exception
{
    private OneSearchException oneSearchException;

    public OneSearchException_Exception() {
        super();
    }

    public OneSearchException_Exception(String message) {
        super(message);
    }

    public OneSearchException_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public OneSearchException_Exception(String message, OneSearchException oneSearchException) {
        super(message);
        this.oneSearchException = oneSearchException;
    }

    public OneSearchException_Exception(String message, OneSearchException oneSearchException, Throwable cause) {
        super(message, cause);
        this.oneSearchException = oneSearchException;
    }

    /**
     * Returns null when the exception was built through one of the first three constructors, which
     * never set the detail.
     */
    public OneSearchException getFaultInfo() {
        return this.oneSearchException;
    }
}

/*
 * A checked exception for a web service fault: it keeps the message, the service's Exception
 * detail element in faultInfo and, optionally, a cause, and getFaultInfo returns the detail.
 */
package com.selnotix.kmss.third.estate.service;

import javax.xml.ws.WebFault;

/**
 * Fault of the estate organization web service; its detail is the service's Exception element.
 */
@WebFault(name = "Exception", targetNamespace = "http://service.estate.third.kmss.selnotix.com/")
public class Exception_Exception extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    private com.selnotix.kmss.third.estate.service.Exception faultInfo;

    public Exception_Exception(String message, com.selnotix.kmss.third.estate.service.Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the two-argument constructor, but keeps the underlying cause for the stack trace.
     */
    public Exception_Exception(String message, com.selnotix.kmss.third.estate.service.Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public com.selnotix.kmss.third.estate.service.Exception getFaultInfo() {
        return faultInfo;
    }
}

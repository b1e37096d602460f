/*
 * Checked fault of the tag web service: JAX-WS raises it with a message, optional cause and the
 * fault detail, which callers read back through getFaultInfo.
 */
package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.ws.WebFault;

/**
 * Fault of the tag web service; its detail is the service's Exception element.
 */
@WebFault(name = "Exception", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/")
public class Exception_Exception extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Detail from the fault; the constructors store whatever is passed, null included.
     */
    private com.selnotix.kmss.third.ekp.java.tag.client.Exception faultInfo;

    public Exception_Exception(String message, com.selnotix.kmss.third.ekp.java.tag.client.Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public Exception_Exception(String message, com.selnotix.kmss.third.ekp.java.tag.client.Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public com.selnotix.kmss.third.ekp.java.tag.client.Exception getFaultInfo() {
        return faultInfo;
    }
}

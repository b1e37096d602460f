/*
 * Declares a SOAP-published service contract exposing one business-bill operation over JSON text.
 */
package com.selnotix.kmss.fssc.ctrip.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

import org.springframework.web.bind.annotation.RequestBody;

@WebService
public interface IFsscCtripBusinessWebService extends ISysWebservice {

    /**
     * Receives the request body as raw JSON text; implementations may throw any exception.
     */
    public String invokeBusinessBill(@RequestBody String paramStrJson) throws Exception;
}

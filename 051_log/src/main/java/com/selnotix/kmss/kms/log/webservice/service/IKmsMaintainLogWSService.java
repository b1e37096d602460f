/*
 * Declares the log web service: adding one log entry or a list of them, each call answering with a
 * single KmsMaintianDocResponse.
 */
package com.selnotix.kmss.kms.log.webservice.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.log.webservice.form.KmsMaintainLogRequest;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import java.util.List;

import javax.jws.WebService;

@WebService()
public interface IKmsMaintainLogWSService extends ISysWebservice {

    KmsMaintianDocResponse addLog(KmsMaintainLogRequest request) throws KmsFaultException, Exception;

    /**
     * The whole list yields one combined response, not one per entry.
     */
    KmsMaintianDocResponse addLogs(List<KmsMaintainLogRequest> list) throws KmsFaultException, Exception;

}

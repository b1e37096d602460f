/*
 * Declares one entry point that takes an add/update flag and a varargs batch of requests.
 */
package com.selnotix.kmss.kms.common.webservice.processor;

public interface IKmsWebserviceProcessor<Req, Res> {
    public Res processMessage(Boolean isAdd, Req... reqParams) throws Exception;
}

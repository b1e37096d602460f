/*
 * Mirrors the receive side for sending: a batch call over document ids, a no-argument call and one
 * for a single KmImissiveOpinionOutQu record.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionOutQu;

public interface IKmImissiveOpinionOutQuService extends IBaseService {

    public void updateSendToDecBatch(String[] docids) throws Exception;

    public void updateSendToDec() throws Exception;

    public void updateSendToDecByQu(KmImissiveOpinionOutQu quOpinion) throws Exception;

}

/*
 * Three ways to run the receive update: with no argument, for one KmImissiveOpinionInQu record, or
 * for an array of document ids.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu;

public interface IKmImissiveOpinionInQuService extends IBaseService {

	public void updateReceiveFromDec() throws Exception;

    public void updateReceiveFromDecByQu(KmImissiveOpinionInQu quOpinion) throws Exception;

    public void updateReceiveFromDecBatch(String[] docids) throws Exception;

}

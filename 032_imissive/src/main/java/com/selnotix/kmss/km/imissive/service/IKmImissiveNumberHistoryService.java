/*
 * Single lookup: getNumberHistoryFromDb returns one KmImissiveNumberHistory for a temp-number id,
 * an operation and a model name.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberHistory;

public interface IKmImissiveNumberHistoryService extends IBaseService {

    KmImissiveNumberHistory getNumberHistoryFromDb(String fdTempNumberId, String fdOperation,
						   String modelName) throws Exception;

}

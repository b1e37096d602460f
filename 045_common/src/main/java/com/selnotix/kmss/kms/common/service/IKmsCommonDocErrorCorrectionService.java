/*
 * Declares counting error corrections for a string of document ids, and updating by model, model
 * id and JSON text.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsCommonDocErrorCorrectionService extends IBaseService {
    public Long getErrorCorrectionCount(String fdDocIds) throws Exception;

    public void update(String model, String modelId, String dateJson) throws Exception;
}

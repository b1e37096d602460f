/*
 * Declares a single query, getPrintCount, that returns a Long for a model name and model id pair.
 */
package com.selnotix.kmss.sys.print.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public abstract interface ISysPrintLogService extends IBaseCoreInnerService {
    public abstract Long getPrintCount(String modelName, String modelId) throws Exception;
}

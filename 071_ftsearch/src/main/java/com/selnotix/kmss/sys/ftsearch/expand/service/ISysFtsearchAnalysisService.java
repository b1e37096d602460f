/*
 * A marker contract that adds no operations beyond those inherited from the shared base service.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFtsearchAnalysisService extends IBaseService {

}

/*
 * Foreign-parameter service contract that only inherits the base service operations.
 */
package com.selnotix.kmss.sys.relation.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysRelationForeignParamService extends IBaseService {
}

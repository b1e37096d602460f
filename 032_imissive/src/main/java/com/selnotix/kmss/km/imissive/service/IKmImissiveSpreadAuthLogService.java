/*
 * Marker service interface that exposes only the inherited IBaseService operations.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImissiveSpreadAuthLogService extends IBaseService  {

}

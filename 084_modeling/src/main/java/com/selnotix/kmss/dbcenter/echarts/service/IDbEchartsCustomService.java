/*
 * Custom dashboard service contract; it declares nothing beyond IBaseService.
 */
package com.selnotix.kmss.dbcenter.echarts.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IDbEchartsCustomService extends IBaseService {
}

/*
 * Marker service for embedded sub-flow categories that adds nothing to IBaseService.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmEmbeddedSubFlowCategoryService extends IBaseService{

}

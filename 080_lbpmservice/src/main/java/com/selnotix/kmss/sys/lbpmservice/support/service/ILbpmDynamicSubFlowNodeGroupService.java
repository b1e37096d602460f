/*
 * Marker service for dynamic sub-flow node groups that adds nothing to IBaseService.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmDynamicSubFlowNodeGroupService extends IBaseService {

}

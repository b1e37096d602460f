/*
 * Declares no members of its own; every operation it offers comes from the inherited IBaseService
 * contract.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImissiveUnitService extends IBaseService {
}

/*
 * Outer-service contract for attaching certificate bindings to host documents.
 */
package com.selnotix.kmss.elec.core.certification.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface IElecCoreCertBindCoreService extends ICoreOuterService {
}

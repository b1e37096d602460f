/*
 * Binding service contract. autoBind returns the binding id for a model and certificate pair,
 * adding a binding if none exists. updateBind keeps one binding per model and replaces its
 * certificate.
 */
package com.selnotix.kmss.elec.core.certification.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public interface IElecCoreCertBindService extends IBaseCoreInnerService {

	public String autoBind(String fdBindModelId, String fdBindModelName, String fdCertId) throws Exception;

	public String updateBind(String fdBindModelId, String fdBindModelName, String fdCertId) throws Exception;

}

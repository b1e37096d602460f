/*
 * Relation service for plain views; it adds nothing to the shared contract.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.service;

public interface IModelingPcAndMobileViewService extends IModelingPcAndMobileService {

}

/*
 * Marker type for receive templates that adds nothing to IKmImissiveTemplateService.
 */
package com.selnotix.kmss.km.imissive.service;

public interface IKmImissiveReceiveTemplateService extends
		IKmImissiveTemplateService {

}

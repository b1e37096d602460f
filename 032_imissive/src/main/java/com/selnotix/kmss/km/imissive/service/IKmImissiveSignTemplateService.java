/*
 * Marker type for sign templates that adds nothing to IKmImissiveTemplateService.
 */
package com.selnotix.kmss.km.imissive.service;

public interface IKmImissiveSignTemplateService extends
		IKmImissiveTemplateService {

}

/*
 * Marker type for send templates that adds nothing to IKmImissiveTemplateService.
 */
package com.selnotix.kmss.km.imissive.service;

public interface IKmImissiveSendTemplateService extends
		IKmImissiveTemplateService {

}

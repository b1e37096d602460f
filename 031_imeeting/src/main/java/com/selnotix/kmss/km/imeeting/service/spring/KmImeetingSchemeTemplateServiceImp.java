/*
 * Service for scheme templates, with all behaviour inherited from the base service class.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSchemeTemplateService;

public class KmImeetingSchemeTemplateServiceImp extends BaseServiceImp implements IKmImeetingSchemeTemplateService {

}

package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 制度分类服务接口
 */
public interface IKmInstitutionTemplateService extends IBaseService {

}

package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 制度外部签署服务接口
 */
public interface IKmInstitutionOutSignService extends IBaseService {

}

package com.selnotix.kmss.km.smissive.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 发文模板
 * 
 * 
 */
public interface IKmSmissiveTemplateService extends IBaseService {

}

package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 专家专长，标签体系
 * 
 */
public interface IKmsExpertAreaService extends IBaseService {
}

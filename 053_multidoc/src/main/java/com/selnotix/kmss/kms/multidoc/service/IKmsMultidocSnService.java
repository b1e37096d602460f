package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Service接口
 */
public interface IKmsMultidocSnService extends IBaseService {
}

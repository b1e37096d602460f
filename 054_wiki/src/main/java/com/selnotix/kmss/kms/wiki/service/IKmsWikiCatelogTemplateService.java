/*
 * Service contract that adds no methods to the inherited base service.
 */
package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsWikiCatelogTemplateService extends IBaseService {

}

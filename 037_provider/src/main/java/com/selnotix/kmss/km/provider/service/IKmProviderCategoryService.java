/*
 * Service contract for provider categories; it adds nothing beyond IBaseService.
 */
package com.selnotix.kmss.km.provider.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmProviderCategoryService extends IBaseService {
}

/*
 * Service type for rows that link a resource to meeting items; declares nothing beyond
 * IBaseService.
 */
package com.selnotix.kmss.km.resource.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmResourceInfoContainsService extends IBaseService {

}

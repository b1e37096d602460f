/*
 * Service contract for vote categories, adding nothing to the generic base service.
 */
package com.selnotix.kmss.km.vote.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmVoteCategoryService extends IBaseService {
	
}

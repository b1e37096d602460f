/*
 * Declares a topic-category service that adds nothing to the inherited base service contract.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImeetingTopicCategoryService extends IBaseService {

}

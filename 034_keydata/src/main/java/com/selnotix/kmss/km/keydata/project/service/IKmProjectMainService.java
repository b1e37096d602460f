/*
 * Service for project records that adds a lookup of a project category by its id to the base
 * key-data service.
 */
package com.selnotix.kmss.km.keydata.project.service;

import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.project.model.KmProjectCategory;

public interface IKmProjectMainService extends IKmKeydataBaseService {
    KmProjectCategory getCategory(String templateId) throws Exception;
}

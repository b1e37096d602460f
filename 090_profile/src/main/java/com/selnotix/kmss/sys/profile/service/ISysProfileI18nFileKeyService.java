/*
 * Base service for i18n file key records, adding a bulk delete that returns an int.
 */
package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysProfileI18nFileKeyService extends IBaseService{
    int deleteAll() throws Exception;
}

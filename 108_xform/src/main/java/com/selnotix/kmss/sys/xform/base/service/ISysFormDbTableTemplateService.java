/*
 * Table template service that only inherits the base service operations.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFormDbTableTemplateService extends IBaseService {

}

/*
 * Declares no methods beyond those inherited from the base service interface.
 */
package com.selnotix.kmss.sys.doc.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysDocBaseInfoService extends IBaseService {

}

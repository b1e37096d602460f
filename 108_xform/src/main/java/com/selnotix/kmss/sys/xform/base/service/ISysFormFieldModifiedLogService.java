/*
 * Field modification log service that only inherits the extend-data service operations.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysFormFieldModifiedLogService extends IExtendDataService {

}

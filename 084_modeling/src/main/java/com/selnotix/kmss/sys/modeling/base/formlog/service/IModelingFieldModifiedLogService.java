package com.selnotix.kmss.sys.modeling.base.formlog.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 建模字段修改记录的接口
 */
public interface IModelingFieldModifiedLogService extends IExtendDataService {

}

package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewincparaService;

/**
 * 操作视图的包含参数页 服务类
 */
public class ModelingAppViewincparaServiceImp extends ExtendDataServiceImp implements IModelingAppViewincparaService {



}

package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 主数据服务接口
 */
public interface ISysFormMainDataCommonService extends IBaseService {


}

package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 主数据Jdbc自定义数据配置展示明细关联数据表业务接口
 */
public interface ISysFormMainDataShowRelateService extends IBaseService {


}

package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 主数据Jdbc自定义数据配置自定义数据列表业务接口
 */
public interface ISysFormMainDataCustomListService extends IBaseService {

}

package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowRelateService;

/**
 * 主数据展示的关联数据配置
 */
public class SysFormMainDataShowRelateServiceImp extends BaseServiceImp implements ISysFormMainDataShowRelateService {
}

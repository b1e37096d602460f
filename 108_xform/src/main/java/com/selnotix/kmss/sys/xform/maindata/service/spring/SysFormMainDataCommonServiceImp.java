package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCommonService;

/**
 * 主数据服务实现
 */
public class SysFormMainDataCommonServiceImp extends BaseServiceImp implements ISysFormMainDataCommonService {


}

package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableTemplateService;

/**
 * 自定义表模板信息 Service
 *
 */
public class SysFormDbTableTemplateServiceImp extends BaseServiceImp implements
		ISysFormDbTableTemplateService {
}

package com.selnotix.kmss.km.summary.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.summary.service.IKmSummaryTemplateService;

/**
 * 工作总结模板服务实现
 */
public class KmSummaryTemplateServiceImp extends BaseServiceImp implements IKmSummaryTemplateService {
}

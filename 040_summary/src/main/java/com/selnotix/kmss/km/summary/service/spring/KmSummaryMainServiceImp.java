package com.selnotix.kmss.km.summary.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.summary.service.IKmSummaryMainService;

/**
 * 工作总结服务实现
 */
public class KmSummaryMainServiceImp extends BaseServiceImp implements IKmSummaryMainService {
}

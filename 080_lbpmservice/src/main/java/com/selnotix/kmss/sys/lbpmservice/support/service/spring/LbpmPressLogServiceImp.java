package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPressLogService;

/**
 * 工作流催办记录 Service实现
 */
public class LbpmPressLogServiceImp extends BaseServiceImp implements ILbpmPressLogService {


}

package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenRpLogService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * 二次密码日志（发送的验证码及其使用状态）服务实现：sysAuthenRpLogService，及其记发送次数的
 * sysAuthenRpBindLogService
 */
public class SysAuthenRpLogServiceImp extends ExtendDataServiceImp implements ISysAuthenRpLogService {

}

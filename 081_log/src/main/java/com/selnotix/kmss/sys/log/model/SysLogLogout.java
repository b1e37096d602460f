package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 登出日志扩展表
 */
public class SysLogLogout extends BaseSysLogLogout implements Serializable {

}

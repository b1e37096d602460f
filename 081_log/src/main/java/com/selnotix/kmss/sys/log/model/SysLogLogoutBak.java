package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 登出日志历史表
 */
public class SysLogLogoutBak extends BaseSysLogLogout implements Serializable {

}

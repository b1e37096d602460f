package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 修改密码日志历史表
 */
public class SysLogChangePwdBak extends BaseSysLogChangePwd implements Serializable {

}

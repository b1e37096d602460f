package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 登录日志历史表
 */
public class SysLogLoginBak extends BaseSysLogLogin implements Serializable {

}

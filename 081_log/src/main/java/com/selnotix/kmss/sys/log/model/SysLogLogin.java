package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 登录日志扩展表
 */
public class SysLogLogin extends BaseSysLogLogin implements Serializable {

}

package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 应用日志历史表
 */
public class SysLogAppBak extends BaseSysLogApp implements Serializable {

}

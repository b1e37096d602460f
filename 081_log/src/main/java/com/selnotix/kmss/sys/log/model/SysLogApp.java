/*
 * Concrete application log record; all properties come from BaseSysLogApp.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

public class SysLogApp extends BaseSysLogApp implements Serializable {

}

/*
 * Concrete password-change log record; all properties come from BaseSysLogChangePwd.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

public class SysLogChangePwd extends BaseSysLogChangePwd implements Serializable {

}

/*
 * Implements the log writer contract with a method that takes no action.
 */
package com.selnotix.kmss.sys.log.msg;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;

public class MQLogWriter implements ILogWriter {

	@Override
	public void writer(SysLogBaseForm sysLogBaseForm) {
	}

}

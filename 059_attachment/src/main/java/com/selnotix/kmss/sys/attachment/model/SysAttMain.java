/*
 * Concrete attachment main record. Its data comes from SysAttMainBase, it is marked
 * intercept-field enabled, and it carries an optional print log through the ISysPrintLogModel
 * accessors.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogModel;
import com.selnotix.kmss.sys.print.model.SysPrintLog;

public class SysAttMain extends SysAttMainBase implements InterceptFieldEnabled, ISysPrintLogModel{

	/**
	 * Stays null until setSysPrintLog is called.
	 */
	private SysPrintLog sysPrintLog = null;

	@Override
	public SysPrintLog  getSysPrintLog() {
		return sysPrintLog;
	}

	@Override
	public void setSysPrintLog(SysPrintLog  sysPrintLog) {
		this.sysPrintLog = sysPrintLog;
	}
}

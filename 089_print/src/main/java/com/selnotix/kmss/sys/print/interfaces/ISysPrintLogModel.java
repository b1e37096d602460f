/*
 * Model contract that lets a base model carry a SysPrintLog object through a getter and setter.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.print.model.SysPrintLog;

public interface ISysPrintLogModel extends IBaseModel {

	public SysPrintLog getSysPrintLog();
	
	public void setSysPrintLog(SysPrintLog model);
}

/*
 * Model contract that lets a base model carry a SysPrintTemplate, mirroring the print-log model
 * contract.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;

public interface ISysPrintTemplateModel extends IBaseModel {

	public SysPrintTemplate getSysPrintTemplate();
	
	public void setSysPrintTemplate(SysPrintTemplate model);
}

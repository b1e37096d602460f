package com.selnotix.kmss.sys.anonym.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymMainForm;

/**
 * 匿名主文档基本表单接口
 *
 */
public interface ISysAnonymMainForm extends IExtendForm {

	/**
	 * 获取对应的sysAnonymMainForm
	 */
	public SysAnonymMainForm getSysAnonymMainForm();

}

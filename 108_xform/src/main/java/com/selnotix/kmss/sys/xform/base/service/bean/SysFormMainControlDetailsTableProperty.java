package com.selnotix.kmss.sys.xform.base.service.bean;

/**
 * 表单业务模块控件属性
 * 
 */
public class SysFormMainControlDetailsTableProperty extends
		SysFormMainControlCommonProperty {

}

package com.selnotix.kmss.sys.xform.base.model;

/**
 * The result is stored on both the template and its new or latest history.
 */
public interface IFileNameBuilder {

	/**
	 * 计算动态表单自定义文件名
	 * 
	 * @param template
	 * @return
	 */
	String build(BaseFormTemplate<?> template);

}

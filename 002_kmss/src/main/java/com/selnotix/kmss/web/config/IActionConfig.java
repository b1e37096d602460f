package com.selnotix.kmss.web.config;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 本接口定义了框架中模块和访问接口管理相关的参数定义，提供了开放的扩展。
 * 
 ***********************************************************************/

public interface IActionConfig extends ForwardRegister {

	/**
	 * 访问URL的默认后缀，如 xxxx.do
	 */
	String DEFAULT_URL_SUFFIX = ".do";

	/**
	 * 获得表单类的名称
	 */
	String getFormType();

	/**
	 * 设置表单类的名称
	 * 
	 * @param formType 表单类名称
	 */
	void setFormType(String formType);

	/**
	 * 设置请求参数全局唯一的名称
	 * 
	 * @param parameter
	 */
	void setParameter(String parameter);

	/**
	 * 获得请求参数全局唯一的名称
	 * 
	 */
	String getParameter();

	/**
	 * 获得表单bean的名称
	 * 
	 */
	String getFormName();

	/**
	 * 设置表单bean的名称
	 * 
	 * @param name bean名称
	 * 
	 */
	void setFormName(String name);

	/**
	 * 获得一个标准的映射对象
	 */
	ActionMapping getMapping();

	/**
	 * 获得当前映射的路径名称
	 * 
	 */
	String getPath();

	/**
	 * 设置当前映射的路径名称
	 * 
	 * @param path 路径名称
	 * 
	 */
	void setPath(String path);
}

package com.selnotix.kmss.sys.property.ext;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

/**
 * 自定义属性扩展层接口
 * 
 *
 */
public interface IPropertyExtendManager {

	/**
	 * 添加自定义属性之前方法
	 * 
	 * @param sysPropertyDefine
	 * @throws Exception
	 */
	public void onPropertyAdd(
			SysPropertyDefine sysPropertyDefine) throws Exception;

	/**
	 * 修改自定义属性之前方法
	 * 
	 * @param sysPropertyDefine
	 * @throws Exception
	 */
	public void onPropertyUpdate(
			SysPropertyDefine sysPropertyDefine) throws Exception;

	/**
	 * 删除自定义属性之前方法
	 * 
	 * @param sysPropertyDefine
	 * @throws Exception
	 */
	public void onPropertyDelete(
			SysPropertyDefine sysPropertyDefine) throws Exception;

	/**
	 * 添加属性模板之前方法
	 * 
	 * @param sysPropertyTemplate
	 * @throws Exception
	 */
	public void onPropertyTemplateAdd(
			SysPropertyTemplate sysPropertyTemplate) throws Exception;

	/**
	 * 修改属性模板之前方法
	 * 
	 * @param sysPropertyTemplate
	 * @throws Exception
	 */
	public void onPropertyTemplateUpdate(
			SysPropertyTemplate sysPropertyTemplate) throws Exception;

	/**
	 * 删除属性模板之前方法
	 * 
	 * @param sysPropertyTemplate
	 * @throws Exception
	 */
	public void onPropertyTemplateDelete(
			SysPropertyTemplate sysPropertyTemplate) throws Exception;
}

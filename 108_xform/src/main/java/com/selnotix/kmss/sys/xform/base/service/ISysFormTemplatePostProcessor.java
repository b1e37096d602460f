package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;

/**
 * 表单模板解析的后续处理
 *
 * @see ISysFormTemplateControl
 *
 */
public interface ISysFormTemplatePostProcessor {

	/**
	 * 在执行生成表单模版之前，可以做一些预处理
	 * 
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void postProcessBeforeExecGenerate(BaseFormTemplate baseFormTemplate) throws Exception;

	/**
	 * 在执行生成表单模版之后，可以做一些后置处理
	 * 
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void postProcessAfterExecGenerate(BaseFormTemplate baseFormTemplate) throws Exception;

	/**
	 * 在执行计算表单版本时，可以做一些预处理
	 * 
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void postProcessBeforeCalculateEdition(BaseFormTemplate baseFormTemplate) throws Exception;
	
	/**
	 * 在执行计算表单版本时，可以做一些后置处理
	 * 
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void postProcessAfterCalculateEdition(BaseFormTemplate baseFormTemplate) throws Exception;

	/**
	 * 删除对应模板数据之前
	 *
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void postProcessorBeforeDelete(BaseFormTemplate baseFormTemplate) throws Exception;
	
	/**
	 * 更新时，执行方式
	 * 
	 * @param baseFormTemplate
	 * @throws Exception
	 */
	public void  postProcessorBeforeUpdate(BaseFormTemplate baseFormTemplate) throws Exception;
}

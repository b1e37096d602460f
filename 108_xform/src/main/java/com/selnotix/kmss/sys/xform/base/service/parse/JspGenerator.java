package com.selnotix.kmss.sys.xform.base.service.parse;

/**
 * jsp生成器
 *
 */
public interface JspGenerator {

	/**
	 * 执行
	 * 
	 */
	public void execute(JspGenerateConext conext) throws Exception;
}

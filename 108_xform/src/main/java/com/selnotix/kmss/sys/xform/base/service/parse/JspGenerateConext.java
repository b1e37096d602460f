/*
 * Carries the template model a JspGenerator works from; the model is set at construction and only
 * read afterwards.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 生成jsp页面需要上下文
 *
 */
public class JspGenerateConext {
	
	/**
	 * 模板对象
	 */
	private IBaseModel model;
	
	/**
	 * 构造方法
	 * @param model
	 */
	public JspGenerateConext(IBaseModel model) {
		this.model = model;
	}

	public IBaseModel getModel() {
		return model;
	}
	
}

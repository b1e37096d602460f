/*
 * Extends the main form adapter so that a form can hand out the workflow business form attached to
 * it.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;

/**
 * 工作流引擎框架主表单接口模型，使机制对象实现对应的Model<br>
 * 通常使用场景：引用模型属性的表单实现此接口
 *
 */
public interface ISysWfMainForm extends ISysLbpmMainFormAdapter {

	public SysWfBusinessForm getSysWfBusinessForm();
}

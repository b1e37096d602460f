package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateForm;

/**
 * 工作流引擎框架模板表单接口
 *
 */
public interface ISysWfTemplateForm extends ISysLbpmTemplateForm {

}

package com.selnotix.kmss.sys.workflow.base.forms;

import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;

/**
 * 工作流模版: Form
 * 
 */
public class SysWfTemplateForm extends LbpmTemplateForm {

}

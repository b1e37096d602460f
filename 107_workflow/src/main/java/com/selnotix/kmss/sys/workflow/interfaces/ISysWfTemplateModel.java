package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;

/**
 * 工作流引擎框架模板主对象
 *
 */
public interface ISysWfTemplateModel extends ISysLbpmTemplateModel {

}

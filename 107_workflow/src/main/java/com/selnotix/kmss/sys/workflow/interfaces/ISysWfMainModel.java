/*
 * Extends the main model adapter so that a document can hand out its workflow business model.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;

/**
 * 工作流引擎框架主文档接口模型
 *
 */
public interface ISysWfMainModel extends ISysLbpmMainModelAdapter {

    public SysWfBusinessModel getSysWfBusinessModel();

}

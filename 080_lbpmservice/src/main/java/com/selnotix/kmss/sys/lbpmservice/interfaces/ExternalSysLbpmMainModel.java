package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;

/**
 * 接口描述：作为抽象的模型而存在，每个要实现此模型的模型保证只有一个流程挂载点。
 * 此接口用于定义模型更新时的联动关系
 * 
 *
 */

public interface ExternalSysLbpmMainModel  extends ISysLbpmMainModel,ExternalModel{
}

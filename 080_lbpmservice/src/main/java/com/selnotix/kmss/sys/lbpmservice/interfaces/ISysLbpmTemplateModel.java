/*
 * Template model contract exposing a read-write list of the LbpmTemplate entries attached to the
 * model.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

import java.util.List;

/**
 * 接口描述：需要绑定流程的模型将返回给此接口表明其拥有流程
 * 
 *
 */

public interface ISysLbpmTemplateModel extends IBaseModel {

	public List<LbpmTemplate> getSysWfTemplateModels();

	public void setSysWfTemplateModels(
			List<LbpmTemplate> sysWfTemplateModels);

}

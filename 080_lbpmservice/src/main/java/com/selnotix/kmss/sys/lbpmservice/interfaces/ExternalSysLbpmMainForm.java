package com.selnotix.kmss.sys.lbpmservice.interfaces;

import java.util.Map;

/**
 * 接口描述：作为抽象的表单而存在，每个要实现此表单的表单保证只有一个流程挂载点。
 * 此接口用于定义表单更新时的联动关系
 * 
 *
 */

public interface ExternalSysLbpmMainForm extends ISysLbpmMainForm {

	/**
	 * 获取外部模块上下文值
	 */
	public Map<String, String> getExternalFormValues();

}

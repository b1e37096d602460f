/*
 * Marks a form that carries extension fields and exposes their holder.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;

/**
 * 支持扩展字段的表单需实现此接口
 * 
 * 必须继承implements IExtendForm接口
 * 
 */
public interface IExtendDataForm extends IExtendForm {

	public ExtendDataFormInfo getExtendDataFormInfo();
}

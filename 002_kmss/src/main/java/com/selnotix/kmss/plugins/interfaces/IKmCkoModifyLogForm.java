package com.selnotix.kmss.plugins.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 扩展表单接口
 */
public interface IKmCkoModifyLogForm extends IExtendForm {
}

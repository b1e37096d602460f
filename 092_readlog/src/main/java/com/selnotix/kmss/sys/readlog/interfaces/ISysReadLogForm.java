/*
 * Form contract exposing the embedded ReadLogForm that the core service fills during model-to-form
 * conversion.
 */
package com.selnotix.kmss.sys.readlog.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;

/**
 * 阅读日志页面组件的form
 */

public interface ISysReadLogForm extends IExtendForm {

	public ReadLogForm getReadLogForm();

}

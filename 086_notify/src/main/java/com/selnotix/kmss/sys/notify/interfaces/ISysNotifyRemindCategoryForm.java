/*
 * Form contract whose only member exposes the remind-category context form.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface ISysNotifyRemindCategoryForm extends IExtendForm {

	public SysNotifyRemindCategoryContextForm getSysNotifyRemindCategoryContextForm();
}

/*
 * Form contract whose only member exposes the remind-main context form.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface ISysNotifyRemindMainForm extends IExtendForm {

	public SysNotifyRemindMainContextForm getSysNotifyRemindMainContextForm();
}

/*
 * Widget tag whose type, when unset, is filled in with the base View script module and kept for
 * later calls.
 */
package com.selnotix.kmss.sys.profile.taglib;

import com.selnotix.kmss.sys.ui.taglib.widget.WidgetTag;
import com.selnotix.kmss.util.StringUtil;

public class SysProfileViewTag extends WidgetTag {

	private static final long serialVersionUID = 1L;

	public String getType() {
		if (StringUtil.isNull(type)) {
			type = "sys/profile/resource/js/widget/base!View";
		}
		return type;
	}
}

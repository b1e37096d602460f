/*
 * Reuses the radio builder to emit an xform:select tag, without the clear-selection link and
 * without the concentrate attribute.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;

public class XformSelectTagBuilder extends XformRadioTagBuilder {


	@Override
	protected String tagName() {
		return "xform:select";
	}

	@Override
	protected void wirtesScript(SysPropertyDefine sysPropertyDefine,
			StringBuilder jsp) {
		// 下拉框不输出不选操作
	}
	
	@Override
	protected Boolean concentrate() {
		return false;
	}

}

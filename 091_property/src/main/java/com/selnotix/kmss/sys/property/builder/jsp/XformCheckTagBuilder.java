/*
 * Specialises the radio tag builder for checkboxes by supplying the xform:checkbox tag name and a
 * script hook that writes a select-all link.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;

public class XformCheckTagBuilder extends XformRadioTagBuilder {
	
	@Override
	protected String tagName() {
		return "xform:checkbox";
	}
	
	@Override
	protected void wirtesScript(SysPropertyDefine sysPropertyDefine, StringBuilder jsp){
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
		// The guard reads the page's method variable from JspBuilder's script block, so the link
		// appears only outside view and view4adm; the link id is the define id.
		jsp.append("<% if(!method.equals(\"view\")&&!method.equals(\"view4adm\")){%>"
				+ "<a style=\"color:#1b84d5;\" onclick=\"allSelect()\" href=\"javascript:void(0);\" id=\""
				+ sysPropertyDefine.getFdId() + "\">全选</a>");
		jsp.append("<%}%>");
	}
}

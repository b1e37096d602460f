/*
 * Builds the JSP fragment for a property that has no input control: only the define's prefix JSP
 * and, when set, its description are emitted, so a define with neither yields an empty builder.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 空控件的标签生成器，只输出前置JSP与描述
 */
public class EmptyXformTagBuilder implements ITagBuilder {

	@Override
    public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {

		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		
		if (StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())) {
			jsp.append("\r\n");
			jsp.append(sysPropertyDefine.getFdJspPrev());
		}

		if (StringUtil.isNotNull(sysPropertyDefine.getFdDescription())) {
			// The break and the preformatted block keep the description's own line breaks and
			// spacing, and set it below any prefix JSP.
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
			.append("<pre>").append(sysPropertyDefine.getFdDescription()).append("</pre>");
		}
		
		return jsp;
	}
}

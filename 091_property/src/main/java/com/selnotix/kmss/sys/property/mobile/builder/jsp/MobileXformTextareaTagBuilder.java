/*
 * Builds the JSP markup for one mobile textarea field of a custom property. build reads the
 * property definition behind the reference and appends an indented xform:textarea tag, wrapped in
 * the inherited vertical layout markup. It also derives the tag's validators from the define's
 * type and its fd_field_length parameter.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 文本域Builder
 */
public class MobileXformTextareaTagBuilder extends MobileXformTextTagBuilder
		implements
			ITagBuilder {
	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)
			throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append(verticalTag()).append("<").append(tagName());
		SysPropertyUtil.setProperty(jsp,
				sysPropertyDefine.getFdStructureName());
		SysPropertyUtil.setTitleAndSubject(jsp,
				StringUtil.isNotNull(sysPropertyReference.getFdDisplayName())
						? sysPropertyReference.getFdDisplayName()
						: sysPropertyDefine.getFdName());
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		SysPropertyUtil.setAttribute(jsp, "mobile", "true");
		// Validator names collect here, separated by spaces: a Long property with fd_field_length
		// 200 ends up with number and maxLength(200), while a text property with no length leaves
		// this empty, so no validators attribute is written.
		String validate = "";
		if ("Integer".equals(sysPropertyDefine.getFdType())
				|| "Long".equals(sysPropertyDefine.getFdType())
				|| "Double".equals(sysPropertyDefine.getFdType())) {
			validate = StringUtil.linkString(validate, " ", "number");
		}
		// 设置文本框最大长度
		String maxlength = SysPropertyUtil.getParamString(sysPropertyDefine,
				"fd_field_length");
		if (StringUtil.isNotNull(maxlength)) {
			// A non-numeric length throws NumberFormatException out of build; a length of zero or
			// below adds no limit.
			int max = Integer.valueOf(maxlength);
			if (max > 0) {
				validate = StringUtil.linkString(validate, " ",
						"maxLength(" + max + ")");
			}
		}
		if (StringUtil.isNotNull(validate)) {
			SysPropertyUtil.setAttribute(jsp, "validators", validate);
		}
		SysPropertyUtil.setLoadDataDict(jsp, false);
		jsp.append(" />").append(verticalTagEnd());
		return jsp;
	}

	@Override
	protected String tagName() {
		return "xform:textarea";
	}
}

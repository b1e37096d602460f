/*
 * Generates the JSP text of a self-closing mobile text tag bound to the define's structure name,
 * adding required and validators attributes from the reference and define. Subclasses can change
 * the tag through tagName.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class MobileXformTextTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {

		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// 构建标签
		StringBuilder jsp = new StringBuilder();
		// 标签及生效键值
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<").append(this.tagName());
		// 名称
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		// 名称和关键字
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil
				.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference
				.getFdDisplayName() : sysPropertyDefine.getFdName());
		// 必填
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		// 使用移动端
		SysPropertyUtil.setAttribute(jsp, "mobile", "true");
		// 类型
		String validate = "";
		// Numeric define types, Integer, Long or Double, add the number validator; every other
		// type adds none.
		if ("Integer".equals(sysPropertyDefine.getFdType()) || "Long".equals(sysPropertyDefine.getFdType())
				|| "Double".equals(sysPropertyDefine.getFdType())) {
			validate = StringUtil.linkString(validate, " ", "number");
		}
		String maxlength = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_field_length");
		if (StringUtil.isNotNull(maxlength)) {
			// A non-numeric length makes Integer.valueOf throw NumberFormatException; a length of
			// zero or less adds no limit.
			int max = Integer.valueOf(maxlength);
			if (max > 0) {
				validate = StringUtil.linkString(validate, " ", "maxLength(" + max + ")");
			}
		}
		// For example a Long with length 10 gives number and maxLength(10) linked by a space; when
		// neither applies the validators attribute is left out.
		if (StringUtil.isNotNull(validate)) {
			SysPropertyUtil.setAttribute(jsp, "validators", validate);
		}
		// 不加客户字段
		SysPropertyUtil.setLoadDataDict(jsp, false);
		// 结束
		jsp.append(" />");
		return jsp;
	}

	protected String tagName() {
		return "xform:text";
	}

	protected String verticalTag() {
		return "<xform:config orient=\"vertical\" > ";
	}

	protected String verticalTagEnd() {
		return "</xform:config> ";
	}

}

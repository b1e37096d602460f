/*
 * Emits one self-closing xform text tag for a property. It carries a style, a title, a required
 * flag and validators derived from the define's type and its fd_field_length parameter, and the
 * unit and description follow it. Subclasses swap only tagName and tagStyle.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class XformTextTagBuilder implements ITagBuilder{

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		if(StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())){
			jsp.append("\r\n").append(sysPropertyDefine.getFdJspPrev());
		}
		// The tag is opened and its attributes appended in sequence, then closed with " />", so it
		// has no body.
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<").append(tagName());
		SysPropertyUtil.setProperty(jsp, sysPropertyDefine.getFdStructureName());
		SysPropertyUtil.setStyle(jsp, tagStyle());
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference.getFdDisplayName() :  sysPropertyDefine.getFdName());		
		if(sysPropertyReference.getFdIsNotNull()){
			SysPropertyUtil.setRequired(jsp, true);
		}
		// Validators are joined with a space, so a Long type with a field length of 50 contributes
		// both number and maxLength(50).
		String validate = "";
		if ("Integer".equals(sysPropertyDefine.getFdType()) || "Long".equals(sysPropertyDefine.getFdType())
				|| "Double".equals(sysPropertyDefine.getFdType())) {
			validate = StringUtil.linkString(validate, " ", "number");
		}
		String maxlength = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_field_length");
		if (StringUtil.isNotNull(maxlength)) {
			// Text that is not numeric makes Integer.valueOf throw NumberFormatException, which
			// build passes on to its caller.
			int max = Integer.valueOf(maxlength);
			// A length of zero or less adds no maxLength rule.
			if (max > 0) {
				validate = StringUtil.linkString(validate, " ", "maxLength(" + max + ")");
			}
		}
		// The validators attribute is left out entirely when no rule applies.
		if (StringUtil.isNotNull(validate)) {
			SysPropertyUtil.setAttribute(jsp, "validators", validate);
		}
		SysPropertyUtil.setLoadDataDict(jsp, false);
		jsp.append(" />");
		if(StringUtil.isNotNull(sysPropertyDefine.getFdUnit())){
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<c:out value=\""+sysPropertyDefine.getFdUnit()+"\" />");
		}
		if(StringUtil.isNotNull(sysPropertyDefine.getFdDescription())){
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<pre>").append(sysPropertyDefine.getFdDescription()).append("</pre>");
		}
		return jsp;
	}

	protected String tagName(){
		return "xform:text";
	}

	/**
	 * Default width for single-line text, which the textarea subclass overrides.
	 */
	protected String tagStyle(){
		return "width: 85%";
	}
}

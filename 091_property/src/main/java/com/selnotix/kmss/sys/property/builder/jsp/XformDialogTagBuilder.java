/*
 * Renders a selection dialog control for one property: optional prefix JSP, the dialog script
 * include, an xform:dialog tag with id and name bindings and a dialog script, then an optional
 * unit and description. The dialog script comes from the define's fd_dialog_js parameter with its
 * !{...} placeholders filled in.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.regex.Matcher;

public class XformDialogTagBuilder implements ITagBuilder {

	@Override
    public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {
		
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		
		if (StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())) {
			jsp.append("\r\n");
			jsp.append(sysPropertyDefine.getFdJspPrev());
		}
		
		//<script>Com_IncludeFile("dialog.js");</script>
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<script>Com_IncludeFile(\"dialog.js\");</script>");
		
		//<xform:dialog
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<xform:dialog");
		//属性值
		SysPropertyUtil.setAttribute(jsp, "propertyId", "extendDataFormInfo.value(" 
								+ sysPropertyDefine.getFdStructureName() + ".id)");
		// Paired with propertyId above, the chosen ids and names are bound to separate entries,
		// <structure>.id and <structure>.name.
		SysPropertyUtil.setAttribute(jsp, "propertyName", "extendDataFormInfo.value(" 
								+ sysPropertyDefine.getFdStructureName() + ".name)");
		
		String dialogJS = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_dialog_js");
		
        // Placeholders are replaced by regex, hence the escaped braces. For example, with
        // structure fd_a and single select, Dialog_X(!{mulSelect},'!{idField}') becomes
        // Dialog_X(false,'extendDataFormInfo.value(fd_a.id)').
        dialogJS = dialogJS.replaceAll("!\\{idField\\}", "extendDataFormInfo.value("
        		+ sysPropertyDefine.getFdStructureName() + ".id)");
        dialogJS = dialogJS.replaceAll("!\\{nameField\\}", "extendDataFormInfo.value("
        		+ sysPropertyDefine.getFdStructureName() + ".name)");
        // quoteReplacement keeps any $ or backslash in the define name literal; the title uses the
        // define name even when the reference has a display name.
        dialogJS = dialogJS.replaceAll("!\\{title\\}", Matcher.quoteReplacement(sysPropertyDefine.getFdName()));
        dialogJS = dialogJS.replaceAll("!\\{mulSelect\\}", sysPropertyDefine.getFdIsMulti().toString());
        
		// The filled script becomes the dialogJs attribute, so every placeholder must be resolved
		// before this call.
		SysPropertyUtil.setAttribute(jsp, "dialogJs", dialogJS);
		SysPropertyUtil.setStyle(jsp, "width: 98%");
		
		//标题和主题名称
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) 
				? sysPropertyReference.getFdDisplayName() : sysPropertyDefine.getFdName());
		
		//是否必填
		boolean isRequired = sysPropertyReference.getFdIsNotNull();
		if (isRequired) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		
		//是否加载数据字典
		SysPropertyUtil.setLoadDataDict(jsp, false);
		
		//结束标签
		jsp.append(" />");
		
		//单位
		if (StringUtil.isNotNull(sysPropertyDefine.getFdUnit())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3));
			jsp.append("<c:out value=\"" + sysPropertyDefine.getFdUnit() + "\" />");
		}
		
		//描述，换行
		if (StringUtil.isNotNull(sysPropertyDefine.getFdDescription())) {
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<br />");
			jsp.append("\r\n").append(SysPropertyUtil.setTab(3))
				.append("<pre>").append(sysPropertyDefine.getFdDescription()).append("</pre>");
		}
		
		return jsp;

	}
}

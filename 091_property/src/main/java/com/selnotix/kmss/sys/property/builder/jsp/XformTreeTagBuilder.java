/*
 * Emits an xform:dialog tag for a tree-valued property. The selected id and name are stored in two
 * extendDataFormInfo fields, and the dialog script comes from the fd_dialog_js parameter. When
 * fd_data_source names a tree root, the script's placeholders are filled with the root id and with
 * the tree name loaded through the sysPropertyTreeService bean. SysPropertyUtil.getDialogJs then
 * completes the script with both field names and the multi-select flag.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

public class XformTreeTagBuilder implements ITagBuilder{

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)
			throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		StringBuilder jsp = new StringBuilder();
		if(StringUtil.isNotNull(sysPropertyDefine.getFdJspPrev())){
			jsp.append("\r\n").append(sysPropertyDefine.getFdJspPrev());
		}
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<script>Com_IncludeFile(\"dialog.js\");</script>");
		// The id and name fields share the structure name and differ only in the .id and .name
		// suffixes.
		String idField = "extendDataFormInfo.value(" + sysPropertyDefine.getFdStructureName() + ".id)";
		String nameField = "extendDataFormInfo.value(" + sysPropertyDefine.getFdStructureName() + ".name)";
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<xform:dialog");
		SysPropertyUtil.setAttribute(jsp, "propertyId", idField);
		SysPropertyUtil.setAttribute(jsp, "propertyName", nameField);
		SysPropertyUtil.setStyle(jsp, "width: 98%");
		String name = StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference.getFdDisplayName() :  sysPropertyDefine.getFdName();
		SysPropertyUtil.setTitleAndSubject(jsp, name);		
		if(sysPropertyReference.getFdIsNotNull()){
			// For a required property, the inner element gets the subject, the title,
			// validate='required' and readOnly through htmlElementProperties.
			SysPropertyUtil.setAttribute(jsp, "htmlElementProperties", "subject='" + name + "' title='"
					+ name + "' validate='required' readOnly");
		}
		String dialogJS = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_dialog_js");
		String treeRootId = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_data_source");
		if(StringUtil.isNotNull(treeRootId)) {
			// replaceFirst takes a regular expression, so the escaped pattern matches the literal
			// "!{treeRootId}" and only its first occurrence is replaced.
			dialogJS = dialogJS.replaceFirst("!\\{treeRootId\\}", treeRootId);
			ISysPropertyTreeService sysPropertyTreeService = (ISysPropertyTreeService) SpringBeanUtil.getBean("sysPropertyTreeService");
			SysPropertyTree sysPropertyTree = (SysPropertyTree) sysPropertyTreeService.findByPrimaryKey(treeRootId, null, true);
			// If no tree is found, the message placeholder stays in the script unchanged.
			if(sysPropertyTree != null) {
				// quoteReplacement makes characters such as $ or a backslash in the tree name be
				// inserted literally rather than read as group references.
				dialogJS = dialogJS.replaceFirst("!\\{message\\(sys-property:sysPropertyDefine.type.tree\\)\\}", java.util.regex.Matcher.quoteReplacement(sysPropertyTree.getFdName()));
			}
			dialogJS = SysPropertyUtil.getDialogJs(dialogJS, idField, nameField, sysPropertyDefine.getFdIsMulti());
		}
		// With an empty root id, the dialog script is the raw fd_dialog_js value without any
		// substitution.
		SysPropertyUtil.setAttribute(jsp, "dialogJs", dialogJS);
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

}

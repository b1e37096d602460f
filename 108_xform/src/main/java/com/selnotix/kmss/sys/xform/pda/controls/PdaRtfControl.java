/*
 * Turns a rich-text field into JSP that chooses between read-only and editable rendering. With
 * view rights it shows an xform:rtf in view mode. Otherwise it writes both a viewShow branch and
 * an editShow branch. The edit branch shows a textarea only while the field's stored value is
 * empty, and falls back to the view rendering once the field holds data.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.nodes.TagNode;

/**
 * 富文本框转换为PDA rtf控件
 */
@ParseAnnotation(acceptType = "rtf")
public class PdaRtfControl implements ParseHandler {

	/**
	 * Captures the text inside extendDataFormInfo.value(...), e.g.
	 * "extendDataFormInfo.value(fd_a)" gives "fd_a". The capture needs at least two characters.
	 */
	private final Pattern namePattern = Pattern
			.compile("extendDataFormInfo.value\\(([\\w\\.][^)]+)\\)");

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		TagNode tagNode = elem.getTagNode();

		StringBuilder jsp = context.getJsp();

		String idField = TagNodeUtils.getFieldName(tagNode);
		String height = tagNode.getAttribute("pHeight");
		String width = tagNode.getAttribute("pWidth");
		// 编辑时的样式
		String styleStr = "";
		// pHeight wins over height and pWidth over width. The fallback is also stored in height or
		// width, so the view code uses it too.
		if (StringUtil.isNotNull(height)) {
			styleStr += "height:" + height;
		} else {
			height = tagNode.getAttribute("height");
			if (StringUtil.isNotNull(height)) {
				styleStr += "height:" + height;
			}
		}
		// For an empty pHeight, height "200px" and pWidth "90%", styleStr becomes "height:200px ;
		// width:90%".
		if (StringUtil.isNotNull(width)) {
			if (StringUtil.isNotNull(styleStr)) {
				styleStr += " ; width:" + width;
			} else {
				styleStr += "width:" + width;
			}

		} else {
			width = tagNode.getAttribute("width");
			if (StringUtil.isNotNull(width)) {
				if (StringUtil.isNotNull(styleStr)) {
					styleStr += " ; width:" + width;
				} else {
					styleStr += "width:" + width;
				}
			}
		}

		jsp.append("<c:choose>").append("\r\n");
		jsp.append("<c:when test=\"${_xformRight=='view'}\">").append("\r\n");
		appendViewCode(jsp, idField, height, width);
		jsp.append("</c:when>").append("\r\n");
		jsp.append("<c:otherwise>").append("\r\n");
		jsp.append("<xform:viewShow>").append("\r\n");
		appendViewCode(jsp, idField, height, width);
		jsp.append("</xform:viewShow>");
		jsp.append("<xform:editShow>").append("\r\n");
		appendEditCode(jsp, idField, styleStr, height, width);
		jsp.append("</xform:editShow>").append("\r\n");
		jsp.append("</c:otherwise>").append("\r\n");

		jsp.append("</c:choose>").append("\r\n");

		return true;
	}

	private void appendEditCode(StringBuilder jsp, String idField,
			String styleStr, String height, String width) {
		// The field name must match namePattern, as group(1) is read from the first match.
		Matcher matcher = namePattern.matcher(idField);
		matcher.find();
		jsp.append(
				"<c:set var=\"rtfEmpty\" value=\"${empty _xformForm.extendDataFormInfo.formData."
						+ matcher.group(1) + "}\" />");
		// _showStatus_ is view when the right is view or the field already has data; otherwise it
		// keeps the current right, so the textarea appears.
		jsp.append(
				"<c:set var=\"_showStatus_\" value=\"${_xformRight == 'view' ? 'view' "
						+ ": (rtfEmpty ? _xformRight : 'view')}\" />");
		jsp.append("<c:if test=\"${_showStatus_ == 'view'}\">");
		appendViewCode(jsp, idField, height, width);
		jsp.append("</c:if>");
		jsp.append("<c:if test=\"${_showStatus_ != 'view'}\">");
		jsp.append("<xform:textarea");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		TagNodeUtils.setStyle(jsp, styleStr);
		TagNodeUtils.setAttribute(jsp, "isLoadDataDict", "false");
		TagNodeUtils.setAttribute(jsp, "showStatus", "${_showStatus_}");
		jsp.append(">").append("\r\n");
		jsp.append("</xform:textarea>");
		jsp.append("</c:if>");
	}

	private void appendViewCode(StringBuilder jsp, String idField, String height,
			String width) {
		jsp.append("<xform:rtf");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		// Height and width are written only when they are non-empty.
		if (StringUtil.isNotNull(height)) {
			TagNodeUtils.setAttribute(jsp, "height", height);
		}
		if (StringUtil.isNotNull(width)) {
			TagNodeUtils.setAttribute(jsp, "width", width);
		}
		TagNodeUtils.setAttribute(jsp, "showStatus", "view");
		jsp.append(">").append("\r\n");
		jsp.append("</xform:rtf>");
	}
}

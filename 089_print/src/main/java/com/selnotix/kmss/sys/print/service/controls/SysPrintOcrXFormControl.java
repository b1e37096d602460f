/*
 * Renders an ocr tag from a print template as JSP that embeds a picture attachment control. parse
 * claims ocr tags and passes itself to TagNodeUtils.filterNode, whose start callback writes the
 * wrapper, a script include for the OCR result script, a hidden input carrying the tag's params,
 * and a c:import of the attachment page configured through c:param entries. parseDetailsTable
 * always returns false, so this class never claims a node through that path.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintOcrXFormControl
		implements
		ISysPrintControl,
		FilterAction,
		ISysPrintDetailsTableSupport {

	public static final String ENTER = "\r\n";//回车符

	public static final String TAB = "\t";//缩进，使用TAB键控制

	@Override
	public boolean parse(Node node, Lexer lexer,
			StringBuilder jsp, List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("ocr", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls)
					throws Exception {
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tag = (TagNode) node;
			String idPrefix = tag.getAttribute("idPrefix");
			String id = tag.getAttribute("id");
			// Inside a details table the id gains a row placeholder: idPrefix "fd_dt" and id
			// "fd_ocr" give "fd_dt.!{index}.fd_ocr".
			boolean isDt = "true".equals(tag.getAttribute("dtable"));
			if (isDt) {
				id = idPrefix + ".!{index}." + tag.getAttribute("id");
			}
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id,
							"xform_ocr",
							"ocr"));
			jsp.append(getIncludeFileConditionStr());
			String height = tag.getAttribute("height");
			String width = tag.getAttribute("width");
			String label = tag.getAttribute("label");
			String required = tag.getAttribute("required");
			String params = tag.getAttribute("params");

			String controlId = id;
			if (isDt) {
				controlId = id;
				// Details-table rows also get a hidden xform:text bound to the row-specific id.
				jsp.append("\r\n").append(
						"<xform:text showStatus=\"noShow\" property=\"extendDataFormInfo.value(" + controlId
								+ ")\" />");
			}

			// The params attribute is copied as is into a hidden input named after the control id
			// plus "_params".
			jsp.append("\r\n")
					.append("<input type='hidden' params='" + params
							+ "' name=\"extendDataFormInfo.value(" + controlId + "_params)\" />");

			// The EL expression picks the edit or view attachment page. With no _xformRight, add
			// and edit requests get edit and all others get view; otherwise only an _xformRight of
			// 'edit' gives edit. Details-table rows add dtable=true to the URL.
			appendCRLF(jsp).append(
					"<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_" +
							"${empty _xformRight ? " +
							"((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')" +
							" ? 'edit' : 'view')" +
							" : (_xformRight == 'edit' ? 'edit' : 'view')}" + ".jsp"
							+ (isDt ? "?dtable=true" : "")
							+ "\" charEncoding=\"UTF-8\">");
			appendCRLF(jsp)
					.append("<c:param name=\"fdLabel\" value=\""
							+ label + "\" />");
			appendCRLF(jsp).append(
					"<c:param name=\"fdAttType\" value=\"pic\" />");
			appendCRLF(jsp).append(
					"<c:param name=\"hidePicName\" value=\"true\" />");

			appendCRLF(jsp).append(
					"<c:param name=\"fdMulti\" value=\"false\" />");// 设置单个上传
			appendCRLF(jsp).append(
					"<c:param name=\"fdShowMsg\" value=\"true\" />");
			appendCRLF(jsp).append(
					"<c:param name=\"fdLayoutType\" value=\"/sys/attachment/view/layout_ocr.tmpl\" />");
			appendCRLF(jsp)
					.append("<c:param name=\"fdPicContentWidth\" value=\""
							+ width + "\" />");
			// Height is passed only when StringUtil.isNotNull accepts it, while width is always
			// written.
			if (StringUtil.isNotNull(height)) {
				appendCRLF(jsp).append(
						"<c:param name=\"fdPicContentHeight\" value=\"" +
								height + "\" />");
			}
			appendCRLF(jsp).append(
					"<c:param name=\"fdViewType\" value=\"/sys/attachment/view/render_ocr.tmpl\" />");
			appendCRLF(jsp).append(
					"<c:param name=\"fdImgHtmlProperty\" />");
			appendCRLF(jsp).append("<c:param name=\"fdKey\" value=\"");
			if (isDt) {
				jsp.append(idPrefix + ".");
			}
			jsp.append(id + "\" />");

			appendCRLF(jsp).append("<c:param name=\"formBeanName\" value=\"mainModelForm\" />");
			// Row imports also name the _xformForm form and pass the !{index} placeholder as idx.
			if (isDt) {
				appendCRLF(jsp).append(
						"<c:param name=\"formName\" value=\"_xformForm\" />");
				appendCRLF(jsp).append("<c:param name=\"idx\" value=\"!{index}\" />");
			}
			jsp.append("\r\n")
					.append("<c:param name=\"fdRequired\" value=\"" +
							required + "\" />");
			jsp.append("\r\n").append("</c:import>");
			jsp.append("\r\n")
					.append(TagNodeUtils.buildControlWrapHTMLEnd());

		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) {

	}

	@Override
	public void end(Node node, StringBuilder jsp) {

	}

	private String getIncludeFileConditionStr() {
		// Two tab-indented blank lines come before the script tag that loads ocr_result.js from
		// the OCR control folder.
		String condition = ENTER + TAB + ENTER + TAB +
				TAB + TAB +
				"<script>Com_IncludeFile('ocr_result.js','../third/ocr/xform/control/');</script>"
				+
				ENTER;
		return condition;
	}

	/**
	 * Starts a new line indented by one tab and returns the same builder so that appends can be
	 * chained.
	 */
	private StringBuilder appendCRLF(StringBuilder jsp) {
		return jsp.append(ENTER).append(TAB);
	}
}

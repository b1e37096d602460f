/*
 * Turns a form-template tag of type "docimg" into JSP that imports the attachment page for picture
 * upload or display, wrapped in the control container HTML. parse handles main-form tags.
 * parseDetailsTable first stamps the tag with dtable and idPrefix attributes. start later reads
 * those attributes to build row-indexed ids and add detail-table parameters. All output is written
 * by start; filter and end append nothing.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateDocImgControl implements ISysFormTemplateControl,
		FilterAction,
		ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("docimg", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, final Lexer lexer,
			final StringBuilder templateJsp, final String idPrefix, final List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("docimg", tagNode)) {
				// These attributes tell start to use the detail-table branch. Without them the tag
				// renders as a main-form field with no row index.
				tagNode.setAttribute("dtable", "true");
				tagNode.setAttribute("idPrefix", idPrefix);
				TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tag = (TagNode) node;
		String height = tag.getAttribute("height");
		String width = tag.getAttribute("width");
		// fdMulti "true" selects "picMutil"; any other value, including a missing attribute,
		// selects "pic_single".
		String fdViewType = "true".equals(tag.getAttribute("fdMulti"))
				? "picMutil"
				: "pic_single";
		boolean isDt = "true".equals(tag.getAttribute("dtable"));
		String idPrefix = tag.getAttribute("idPrefix");
		String id = tag.getAttribute("id");
		if (isDt) {
			// Example: idPrefix "dt1" and id "fd_a" give "dt1.!{index}.fd_a". The !{index} text is
			// written literally into the JSP.
			id = idPrefix + ".!{index}." + tag.getAttribute("id");
		}
		jsp.append("\r\n")
				.append(TagNodeUtils.getElementTab())
				.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_docimg",
              "docimg"));
		jsp.append("\r\n").append(
				"<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_");
		// The EL chooses the page suffix. When _xformRight is empty, add or edit requests get
		// 'edit' and everything else gets 'view'. Otherwise only _xformRight 'edit' gives 'edit'.
		// The URL therefore ends in sysAttMain_edit.jsp or sysAttMain_view.jsp.
		jsp.append("${empty _xformRight ? ")
				.append("((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')")
				.append(" ? 'edit' : 'view')").append(" : (_xformRight == 'edit' ? 'edit' : 'view')}");
		jsp.append(".jsp" + (isDt ? "?dtable=true" : "") + "\" charEncoding=\"UTF-8\">");

		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdAttType\" value=\"pic\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdMulti\" value=\"" + tag.getAttribute("fdMulti")
						+ "\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdShowMsg\" value=\"true\" />");
		jsp.append("\r\n");
		jsp.append("\t").append("<c:param name=\"fdLayoutType\" value=\"pic\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdPicContentWidth\" value=\"" + width + "\" />");
		jsp.append("\r\n");
		// fdPicContentHeight is emitted only when height is non-null, while fdPicContentWidth is
		// always written.
		if (StringUtil.isNotNull(height)) {
			jsp.append("\t").append(
					"<c:param name=\"fdPicContentHeight\" value=\"" + height + "\" />");
		}
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdViewType\" value=\"" + fdViewType + "\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"fdImgHtmlProperty\" />");
		// 兼容明细表
		jsp.append("\r\n").append("\t");
		jsp.append("<c:param name=\"fdKey\" value=\"");
		// In detail tables fdKey is "idPrefix.id" with no row index, unlike the wrapper id built
		// above.
		if (isDt) {
			jsp.append(idPrefix + ".");
		}
		jsp.append(tag.getAttribute("id"));
		jsp.append("\" />");
		jsp.append("\r\n").append("\t").append(
				"<c:param name=\"formBeanName\" value=\"_xformMainForm\" />");
		// Detail-table imports also pass the row form name and a literal !{index} as idx.
		if (isDt) {
			jsp.append("\r\n").append("\t").append("<c:param name=\"formName\" value=\"_xformForm\" />");
			jsp.append("\r\n").append("\t").append("<c:param name=\"idx\" value=\"!{index}\" />");
		}

		jsp.append("\r\n").append(
				"<c:param name=\"fdRequired\" value=\"" + tag.getAttribute("required")
						+ "\" />");

		jsp.append("\r\n").append("</c:import>").append("\r\n");

		// For detail rows, a non-displayed xform:text is bound to extendDataFormInfo.value with
		// the same row-indexed key as the wrapper id.
		if (isDt) {
			jsp.append("<xform:text showStatus=\"noShow\"  property=\"extendDataFormInfo.value("
							+ idPrefix
							+ ".!{index}."
							+ tag.getAttribute("id") + ")\" />").append("\r\n");
		}

		// Closes the wrapper opened at the start of this method.
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}


	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		return;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		return;
	}

}

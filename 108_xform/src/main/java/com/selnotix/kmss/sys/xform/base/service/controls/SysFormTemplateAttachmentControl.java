/*
 * Converts an attachment element in a form template into a JSP c:import of the attachment edit or
 * view page, with its settings passed as c:param values. Inside a details table it also adds a
 * hidden text field. parse and parseDetailsTable both hand the tag to TagNodeUtils.filterNode with
 * this class as the FilterAction, and only start writes output. parseDetailsTable first marks the
 * tag with dtable and idPrefix attributes, which is how start learns it is inside a details table.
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

public class SysFormTemplateAttachmentControl implements ISysFormTemplateControl, FilterAction , ISysFormTemplateDetailsTableControl{

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("attachment", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws ParserException {
		if(!( node instanceof  TagNode))
			return ;
		TagNode tag =  (TagNode)node;
		String fileType = tag.getAttribute("enabledFileType");
		String label = tag.getAttribute("label");
		boolean isDt = "true".equals(tag.getAttribute("dtable"));
		String idPrefix =  tag.getAttribute("idPrefix");
		String id = tag.getAttribute("id");
		String otherCanNotDelete = tag.getAttribute("otherCanNotDelete");
		String allCanNotDelete = tag.getAttribute("allCanNotDelete");
		// Replacing is hidden when either delete restriction is the string "true"; otherwise
		// hideReplace is "false".
		String hideReplace = "true".equals(otherCanNotDelete)
				|| "true".equals(allCanNotDelete) ? "true" : "false";

		if(isDt) {
			// With idPrefix "dt" and id "att", the wrapper id becomes dt.!{index}.att, and
			// !{index} is written literally into the JSP text.
			id = idPrefix+".!{index}." + id;
		}

		String isShowDownloadCount = tag.getAttribute("isShowDownloadCount");

		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(TagNodeUtils.buildControlWrapHTMLBegin(id,
				"xform_relation_attachment", "attachment"));

		// The page name is chosen at JSP run time: with no _xformRight it is edit for add or edit
		// requests and view otherwise; with _xformRight set, it is edit only when that value is
		// edit.
		jsp.append("\r\n").append("<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_")
				.append("${empty _xformRight ? ")
				.append("((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit')")
				.append(" ? 'edit' : 'view')").append(" : (_xformRight == 'edit' ? 'edit' : 'view')}").append(".jsp"+(isDt ? "?dtable=true" : "")+"\" charEncoding=\"UTF-8\">")
				.append("\r\n").append("\t").append("<c:param name=\"fdAttType\" value=\"byte\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdMulti\" value=\"").append(tag.getAttribute("fdMulti")).append("\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdShowMsg\" value=\"true\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdModelId\" value=\"${_xformMainForm.fdId}\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdModelName\" value=\"${_xformMainForm.modelClass.name}\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdImgHtmlProperty\" />").append("\r\n").append("\r\n").append("\t")
				.append("<c:param name=\"isShowDownloadCount\" value=\"").append(isShowDownloadCount).append("\" />").append("\r\n").append("\t")
				.append("<c:param name=\"otherCanNotDelete\" value=\"").append(otherCanNotDelete).append("\" />").append("\r\n")
				.append("<c:param name=\"allCanNotDelete\" value=\"").append(allCanNotDelete).append("\" />").append("\r\n")
				.append("<c:param name=\"hideReplace\" value=\"").append(hideReplace).append("\" />").append("\r\n");
		// A missing attribute such as label is appended as the text null, since StringBuilder
		// writes null references that way.
		jsp.append("<c:param name=\"fdLabel\" value=\"").append(label).append("\" />").append("\r\n");
		jsp.append("\t")
				.append("<c:param name=\"fdGroup\" value=\"xform\" />").append("\r\n").append("\t")
				.append("<c:param name=\"fdGroupName\" value=\"${lfn:message('sys-xform:xform.attachment.group')}\"  />").append("\r\n")
				.append("\t");
		// The enabledFileType parameter is omitted entirely when the attribute is empty or
		// missing.
		if(StringUtil.isNotNull(fileType))
			jsp.append("<c:param name=\"enabledFileType\" value=\"").append(fileType).append("\" />").append("\r\n").append("\t");

		jsp.append("<c:param name=\"fdKey\" value=\"");
		// fdKey uses the prefix without the row index, dt.att in the example above, while the
		// wrapper id and the hidden field carry the index.
		if(isDt)
			jsp.append(idPrefix).append(".");
		jsp.append(tag.getAttribute("id")).append("\" />")
				.append("\r\n").append("\t").append("<c:param name=\"formBeanName\" value=\"_xformMainForm\" />");
		if(isDt){
			jsp.append("\r\n").append("\t").append("<c:param name=\"formName\" value=\"_xformForm\" />");
			jsp.append("\r\n").append("\t").append("<c:param name=\"idx\" value=\"!{index}\" />");
		}
		jsp.append("\r\n").append(
				"<c:param name=\"fdRequired\" value=\"").append(tag.getAttribute("required")).append("\" />")
				.append("\r\n").append("</c:import>").append("\r\n");
		// In a details table a hidden xform:text bound to
		// extendDataFormInfo.value(dt.!{index}.att) is added after the import.
		if(isDt)
			jsp.append("<xform:text showStatus=\"noShow\"  property=\"").append("extendDataFormInfo.value(").append(idPrefix).append(".!{index}.").append(tag.getAttribute("id")).append(")").append("\" />").append("\r\n");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("attachment", tagNode)) {
				// These attributes are set on the tag itself before filtering so that start,
				// reading them back, switches to details-table output.
				tagNode.setAttribute("dtable", "true");
				tagNode.setAttribute("idPrefix", idPrefix);
				TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				return true;
			}
		}
		return false;
	}

}

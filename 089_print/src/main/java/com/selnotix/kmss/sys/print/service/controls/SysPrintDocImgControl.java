/*
 * Renders an image attachment control as a c:import of the attachment view page, with its
 * parameters taken from the tag's attributes. parse hands the tag to TagNodeUtils.filterNode with
 * this object as the FilterAction, and start writes the output while filter and end add nothing.
 * Inside a details table, parseDetailsTable marks the tag and runs parse into the template row,
 * which switches start to per-row parameters.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintDocImgControl 
implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport  {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("docimg", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			String height = tagNode.getAttribute("_height");
			String width = tagNode.getAttribute("_width");
			// The value true for fdMulti gives picMutil and any other value gives pic_single;
			// hidePicName becomes false when the attribute is absent.
			String fdViewType = "true".equals(tagNode.getAttribute("fdMulti")) ? "picMutil" : "pic_single";
			String hidePicName = tagNode.getAttribute("hidePicName") == null ? "false" :tagNode.getAttribute("hidePicName");
            boolean fdHidePicName = "true".equals(hidePicName) ? true : false;
			boolean isDt = "true".equals(tagNode.getAttribute("dtable"));
			// In a details table, fdKey comes from prop_id, which holds the id as it was before
			// setDetailsTableId ran; the wrapper below still uses the current id attribute.
			String id = isDt ? tagNode.getAttribute("prop_id") : tagNode.getAttribute("id");
			String fdKey = id;
			IDGenerator.generateID();
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_docimg", "docimg"));
			jsp.append("<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_view.jsp" + (isDt ? "?dtable=true" : "") + "\" charEncoding=\"UTF-8\">");
			jsp.append("\r\n<c:param name=\"fdAttType\" value=\"pic\" />");
			jsp.append("\r\n<c:param name=\"fdMulti\" value=\"" + tagNode.getAttribute("fdMulti") + "\" />");
			// 这里传入需要展示提示信息的参数
			jsp.append("\r\n<c:param name=\"fdShowMsg\" value=\"true\" />");
			// 传空fdImgHtmlProperty
			jsp.append("\r\n<c:param name=\"fdImgHtmlProperty\" />");
			jsp.append("\r\n<c:param name=\"hidePicName\" value=\""+ fdHidePicName +"\" />");
			// Single-image mode adds fdLayoutType pic, and fdViewType is sent only when a width is
			// given.
			if(!"true".equals(tagNode.getAttribute("fdMulti"))) {
	   			jsp.append("\r\n").append("<c:param name=\"fdLayoutType\" value=\"pic\" />");
	   		}
			if(StringUtil.isNotNull(width)) {
				jsp.append("\r\n<c:param name=\"fdPicContentWidth\" value=\"" + width + "\" />");
			}
			if(StringUtil.isNotNull(height)) {
				jsp.append("\r\n<c:param name=\"fdPicContentHeight\" value=\"" + height + "\" />");
			}
			if(StringUtil.isNotNull(width)) {
				jsp.append("\r\n<c:param name=\"fdViewType\" value=\"" + fdViewType + "\" />");
			} 
			jsp.append("\r\n<c:param name=\"fdKey\" value=\"" + fdKey + "\" />");
			jsp.append("\r\n<c:param name=\"formBeanName\" value=\"mainModelForm\" />");
			// These are per-row parameters; the details-table control replaces the !{index}
			// placeholder with ${vstatus.index} when that table has no name.
			if(isDt) {
				jsp.append("\r\n<c:param name=\"formName\" value=\"_xformForm\" />");
				jsp.append("\r\n<c:param name=\"idx\" value=\"!{index}\" />");
			}
			jsp.append("\r\n</c:import>");
			jsp.append("\r\n");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		
	}
	
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("docimg", tagNode)) { 
				// The id is copied to prop_id before setDetailsTableId so that start can still use
				// it, and dtable=true switches start to its details-table branch, which writes
				// into templateJsp, the template row buffer.
				tagNode.setAttribute("prop_id", tagNode.getAttribute("id"));
				TagNodeUtils.setDetailsTableId(tagNode);
				tagNode.setAttribute("dtable", "true");
				tagNode.setAttribute("idPrefix", idPrefix);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
	
}

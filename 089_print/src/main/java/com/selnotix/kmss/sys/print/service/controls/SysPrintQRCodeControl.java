/*
 * Renders qrCode and docQRCode tags of the print template into JSP. parse claims matching nodes
 * and passes them to TagNodeUtils.filterNode with this object as the callback; only start produces
 * output, writing the tag inside a control wrapper together with a script include, while end and
 * filter add nothing.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintQRCodeControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	private Map propertyMap;

	public SysPrintQRCodeControl() {
	}

	public SysPrintQRCodeControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
						 List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("qrCode", tagNode) || TagNodeUtils.isType("docQRCode", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws Exception {
		doParse(node, jsp);
	}

	private void doParse(Node node, StringBuilder jsp)
			throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");
			// flagid is set before toHtml below, so the echoed tag carries a copy of its id.
			tagNode.setAttribute("flagid", id);
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_qrCode", "qrCode"));
			// The script include is written ahead of the tag markup, each on its own line.
			jsp.append("\r\n").append(getIncludeFileConditionStr());
			jsp.append("\r\n").append(tagNode.toHtml());

			jsp.append("\r\n").append("</div>");
			jsp.append("\r\n")
					.append(TagNodeUtils.buildControlWrapHTMLEnd());

		}
	}

	/**
	 * Builds a script element that calls Com_IncludeFile for qrCode_script.js under
	 * ../sys/print/import/, surrounded by CRLF line breaks.
	 */
	private String getIncludeFileConditionStr() {
		String condition = "\r\n"
						   + "\t\t\t<script>Com_IncludeFile('qrCode_script.js','../sys/print/import/');</script>"
						   + "\r\n";
		return condition;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
									 StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Unlike parse, only qrCode is matched here, so a docQRCode tag inside a detail table
			// is not claimed by this control.
			if (TagNodeUtils.isType("qrCode", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}

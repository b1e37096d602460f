/*
 * Renders a vote node control in the print JSP by echoing its tag inside the standard control
 * wrapper, preceded by a script include for the vote script. Matched tags go through
 * TagNodeUtils.filterNode with this object as callback, and all output comes from start.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 投票组件解析
 * 
 */
public class SysPrintVoteNodeControl implements ISysPrintControl, FilterAction,
		ISysPrintDetailsTableSupport {

	@SuppressWarnings("rawtypes")
	private Map propertyMap;

	public SysPrintVoteNodeControl() {
	}

	@SuppressWarnings("rawtypes")
	public SysPrintVoteNodeControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("voteNode", tagNode)) {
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
	public void start(Node node, StringBuilder jsp) throws Exception {

		doParse(node, jsp);

	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String id = tagNode.getAttribute("id");
			// The original id is copied into flagid before the tag is serialized, so it appears in
			// the output alongside the rewritten title.
			tagNode.setAttribute("flagid", id);

			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_voteNode", "voteNode"));
			jsp.append("\r\n").append(this.getIncludeFileConditionStr());
			// For id fd_v the title becomes ${xform:subject('fd_v','label')}, evaluated when the
			// JSP runs.
			tagNode.setAttribute("title", "${xform:subject('" + id
					+ "','label')}");
			jsp.append("\r\n").append(tagNode.toHtml());
			jsp.append("\r\n").append("</div>");

			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	/**
	 * Loads voteNode_script.js from ../sys/print/import/ through Com_IncludeFile, surrounded by
	 * line breaks.
	 */
	private String getIncludeFileConditionStr() {
		String condition = "\r\n"
				+ "\t\t\t<script>Com_IncludeFile('voteNode_script.js','../sys/print/import/');</script>"
				+ "\r\n";
		return condition;

	}

	/**
	 * Details-table tags get their row id set first and then follow parse.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("voteNode", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}

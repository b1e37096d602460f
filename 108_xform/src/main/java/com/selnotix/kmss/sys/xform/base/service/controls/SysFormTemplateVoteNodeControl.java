/*
 * Turns a designer voteNode element into JSP for a vote control. Both parse paths call doParse,
 * which decodes the element's fd_values JSON and copies its type, default value and size onto the
 * tag as plain attributes. doParse also sets an EL title, strips the design attributes and passes
 * the node on with this object as the FilterAction. start then emits the script includes and the
 * opening tag with a right attribute, and end copies the node's HTML. fd_values and id are
 * instance state replaced on every match.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateVoteNodeControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {
	//控件扩展值
	private JSONObject fd_values = new JSONObject();
	//标签ID
	private String id = "";
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("voteNode", tagNode)) {
				// The prefix is applied before id is read, so the id field holds the row-prefixed
				// id.
				TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
				id = tagNode.getAttribute("id");
				doParse(tagNode, lexer, templateJsp);
				return true;
			}
		}
		return false;
	}

	@Override
	public void start(Node node, StringBuilder jsp)
			throws ParserException {
		jsp.append(getIncludeFileConditionStr());
		TagNode tagNode=(TagNode) node;
		tagNode.setAttribute("right", "${_xformRight}");
		String html = node.toHtml();
		jsp.append("\r\n")
		.append(TagNodeUtils.getElementTab()).append(html);
	}

	@Override
	public void filter(Node node, StringBuilder jsp)
			throws ParserException {
		
	}

	@Override
	public void end(Node node, StringBuilder jsp)
			throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}
	
	/**
	 * 解析投票评价控件
	 * */
	private void doParse(TagNode tagNode,Lexer lexer,StringBuilder jsp) throws Exception {
		// CRLF is replaced before a lone LF so a Windows break yields one encoded <br>. Example:
		// "a&#13;&#10;b" becomes "a&lt;br&gt;b", and the unescape below turns it into "a<br>b".
		String tem_value = tagNode.getAttribute("fd_values").replaceAll("&#13;&#10;",HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;",HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		// Missing keys become "" through optString below, but text that is not valid JSON makes
		// fromObject throw.
		fd_values = JSONObject.fromObject(fdValue);
		//类型
		tagNode.setAttribute("mold", fd_values.optString("mold",""));
		//默认值
		tagNode.setAttribute("value", fd_values.optString("detail_attr_value",""));
		//默认宽度
		tagNode.setAttribute("_width", fd_values.optString("width",""));
		//默认高度
		tagNode.setAttribute("_height", fd_values.optString("height",""));
		tagNode.setAttribute("title",("${xform:subject('"
				+tagNode.getAttribute("id")+"','label')}"));
		// The label attribute is removed explicitly after the EL title has been set from it by id.
		TagNodeUtils.removeDesignAttrs(tagNode);
		tagNode.removeAttribute("label");
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}
	
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("voteNode", tagNode)) {
				id = tagNode.getAttribute("id");
				doParse(tagNode, lexer, jsp);
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The echarts library is included alongside the vote script; start emits this block once per
	 * vote node.
	 */
	private String getIncludeFileConditionStr() {
		StringBuilder condition = new StringBuilder();
		condition
				.append("\r\n\t")
				.append("\r\n\t\t\t")
				.append("<script>Com_IncludeFile('voteNode_script.js','../sys/xform/designer/voteNode/');Com_IncludeFile('echarts.js','../sys/ui/js/chart/echarts/');</script>")
				.append("\r\n");
		return condition.toString();
	}
}

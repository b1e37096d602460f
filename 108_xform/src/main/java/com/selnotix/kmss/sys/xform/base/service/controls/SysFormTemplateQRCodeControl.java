/*
 * Turns a designer QR-code tag into JSP markup for a form template, both in the main form and
 * inside a details table. parse and parseDetailsTable accept only tags of type qrCode, record the
 * tag id in the id field, and call doParse. doParse decodes the fd_values JSON, copies its
 * settings onto tag attributes and hands the tag to TagNodeUtils.filterNode with this object as
 * the FilterAction callback. start writes the control wrapper, the script include and the tag's
 * HTML; filter writes nothing; end closes the wrapper.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateQRCodeControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {

	/**
	 * Holds the most recently decoded fd_values JSON; each doParse call replaces it.
	 */
	private JSONObject fd_values = new JSONObject();

	/**
	 * Tag id captured by parse or parseDetailsTable just before doParse, which writes it onto the
	 * tag as flagid.
	 */
	private String id = "";

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("qrCode", tagNode)) {
				TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
				// Read after setDetailsTableId has run on the tag, so flagid carries the id as
				// that call left it.
				id = tagNode.getAttribute("id");
				doParse(tagNode, lexer, templateJsp);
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
		// 绘制开始标识
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append(TagNodeUtils.buildControlWrapHTMLBegin(
						tag.getAttribute("id"), "xform_qrCode", "qrCode"));
		jsp.append(getIncludeFileConditionStr());

		TagNode tagNode = (TagNode) node;
		// At page time the scriptlet renders the request's method parameter HTML-escaped, or an
		// empty string when that parameter is absent; tagNode is the same object as tag.
		tagNode.setAttribute("isPrint", "<%=request.getParameter(\"method\") == null ? \"\" : org.springframework.web.util.HtmlUtils.htmlEscape(request.getParameter(\"method\"))%>");

		// isPrint is set before toHtml, so the emitted tag carries the scriptlet.
		String html = node.toHtml();
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>");

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		return;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		// 绘制结束标识
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (!(TagNodeUtils.isType("qrCode", tagNode))) {
				return false;
			}

			id = tagNode.getAttribute("id");
			doParse(tagNode, lexer, jsp);
			return true;
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp)
			throws Exception {
		// Requires an fd_values attribute. Line breaks become an escaped <br>, so the unescape
		// below yields a literal one: a&#10;b becomes a&lt;br&gt;b, then a<br>b, keeping the JSON
		// string on one line. The CR+LF pair is replaced first so it becomes a single <br> rather
		// than leaving a stray &#13;.
		String tem_value = tagNode.getAttribute("fd_values").replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		fd_values = JSONObject.fromObject(fdValue);
		TagNode divTagNode = tagNode;

		// divTagNode is the same object as tagNode; a missing JSON key gives an empty attribute
		// value, and width and height go into _width and _height.
		divTagNode.setAttribute("mold", fd_values.optString("mold", ""));
		divTagNode.setAttribute("valType", fd_values.optString("valType", ""));
		divTagNode.setAttribute("_width", fd_values.optString("width", ""));
		divTagNode.setAttribute("_height", fd_values.optString("height", ""));

		String content = fd_values.optString("content", "");
		// content is set only when non-empty, so otherwise any content attribute already on the
		// tag is kept.
		if (StringUtil.isNotNull(content)) {
			divTagNode.setAttribute("content", content);
		}

		String isShowButton = fd_values.optString("isShowDownLoadButton", "");
		// A missing or empty isShowDownLoadButton defaults to false.
		if (StringUtil.isNull(isShowButton)) {
			isShowButton = "false";
		}
		divTagNode.setAttribute("isShowDownLoadButton", isShowButton);

		divTagNode.setAttribute("title", fd_values.optString("label", ""));

		// 去除设计上的样式等属性
		TagNodeUtils.removeDesignAttrs(tagNode);
		// filterNode receives this object as its FilterAction, and the start, filter and end
		// methods above produce the output.
		divTagNode.setAttribute("flagid", id);
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	/**
	 * 引入二维码控件脚本
	 */
	private String getIncludeFileConditionStr() {
		// The leading line breaks and tabs only indent the output; start appends this right after
		// the wrapper's opening markup.
		String condition =

		"\r\n\t"
				+ "\r\n\t\t\t"
				+ "<script>Com_IncludeFile('qrCode_script.js','../sys/xform/designer/');</script>\r\n";
		return condition;
	}
}

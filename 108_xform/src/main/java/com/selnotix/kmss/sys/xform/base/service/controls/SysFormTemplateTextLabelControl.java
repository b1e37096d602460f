/*
 * Renders a textLabel label tag, standalone or inside a details table, as its own HTML followed by
 * an xform:lang content entry. doParse decodes the tag's fd_values JSON into a field and adds a
 * nowrap class when requested. It then calls TagNodeUtils.filterNode, whose start callback reads
 * that field for the language id, so doParse must run before start on the same instance. start
 * also adds word-breaking styles and strips some inline values.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateTextLabelControl
		implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	private JSONObject fd_values = new JSONObject();

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
			throws Exception {
		if (node instanceof LabelTag) {
			LabelTag tagNode = (LabelTag) node;
			if (TagNodeUtils.isType("textLabel", tagNode)) {
				doParse(tagNode, lexer, jsp);
				return true;
			}
		}
		return false;
	}

	private void doParse(LabelTag tagNode, Lexer lexer, StringBuilder jsp)
			throws Exception {
		String tem_value = tagNode.getAttribute("fd_values");
		tem_value = tem_value.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
		tem_value = tem_value.replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		fd_values = JSONObject.fromObject(fdValue);
		TagNodeUtils.removeDesignAttrs(tagNode);
		String classStyle = "";
		classStyle = tagNode.getAttribute("class");
		String line = fd_values.optString("line");
		// Only 'nowrap' adds a class: an existing class 'title' gives 'nowrap title', while an
		// empty class or one already equal to 'nowrap' gives just 'nowrap'.
		if ("nowrap".equals(line)) {
			if (StringUtil.isNotNull(classStyle) && !"nowrap".equals(classStyle)) {
				line += " " + classStyle;
			}
			
			tagNode.setAttribute("class", line);
		}
		TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		// Styles are added to the node before toHtml so they appear in the copied markup.
		// Afterwards the literal 'rgb(0, 0, 0)' and the uppercase-only 'WIDTH: <n>px;' pattern are
		// removed from that text.
		processBrowserCompatibilityStyle(node);
		String html = node.toHtml();
		html = html.replace("rgb(0, 0, 0)", "");
		html = html.replaceAll("WIDTH: \\d+px;", "");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(html);
		// When the /sys/modeling module is present, the language entry is wrapped in a
		// modeling:mright tag with the same id. If the JSON has no id, both use an empty string.
		if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
			jsp.append(new StringBuilder("<modeling:mright refId='").append(fd_values.optString("id", ""))
					.append("'>").toString());
		}
		jsp.append(new StringBuilder("<xform:lang id='").append(fd_values.optString("id", ""))
				.append("' option='content'/>").toString());
		if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
			jsp.append("</modeling:mright>");
		}
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
	}

	private void processBrowserCompatibilityStyle(Node node) {
		if (node instanceof LabelTag) {
			LabelTag tagNode = (LabelTag) node;
			String style = tagNode.getAttribute("style");
			if (style == null) {
				style = "";
			}
			String lineStyle = tagNode.getAttribute("line");
			String wordBreakVal = "break-all";
			// A line attribute of breakWord, in any case, selects break-word; any other value or
			// none gives break-all.
			if ("breakWord".equalsIgnoreCase(lineStyle)) {
				wordBreakVal = "break-word";
			}
			StringBuffer sb = new StringBuffer(style);

			// An existing -ms-word-break value is repeated as standard word-break, after a leading
			// semicolon that separates it from the earlier style. \S+ also takes a trailing
			// semicolon, so '-ms-word-break:keep-all;' gives group 2 'keep-all;'.
			Pattern p = Pattern.compile("\\w*((?i)-ms-word-break\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
			Matcher m = p.matcher(style);
			if (m.find()) {
				if (m.groupCount() >= 2) {
					sb.append(";word-break:" + m.group(2) + ";");
				}
			} else {
				sb.append(";word-break:");
				sb.append(wordBreakVal);
				sb.append(";");
			}
			// Same rule for word-wrap: an existing -ms-word-wrap value is repeated as standard
			// word-wrap, otherwise break-word is appended as the default.
			p = Pattern.compile("\\w*((?i)-ms-word-wrap\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
			m = p.matcher(style);
			if (m.find()) {
				if (m.groupCount() >= 2) {
					sb.append(";word-wrap:" + m.group(2) + ";");
				}
			} else {
				sb.append(";word-wrap:break-word;");
			}
			tagNode.setAttribute("style", sb.toString());
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof LabelTag) {
			LabelTag tagNode = (LabelTag) node;
			if (TagNodeUtils.isType("textLabel", tagNode)) {
				// Unlike the select control, no details-table id prefix is applied here; the label
				// goes through the same doParse as the standalone path.
				doParse(tagNode, lexer, templateJsp);
				return true;
			}
		}
		return false;
	}

}

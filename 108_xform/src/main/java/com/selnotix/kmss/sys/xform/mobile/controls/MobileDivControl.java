/*
 * Converts a design-time divcontrol container into mobile JSP. parse creates a child ParseContext
 * whose output goes to templateBuilder and runs a nested ParseExecutor on the form-design
 * children. The inner controls are therefore rendered into the same buffer that start and end
 * write the wrapper div into. On the end element the whole buffer is copied to the outer builder.
 * The wrapper is written only when fd_values has isSupportMobile set to "enable"; without it the
 * inner content is still rendered, just unwrapped.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType="divcontrol", removeDesignAttrs=false)
public class MobileDivControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		ParseIterator iter = elem.newParseIteratorAdapter();
		StringBuilder templateBuilder = new StringBuilder();
		// The child context shares the lexer, handlers and params but writes to templateBuilder,
		// so nested output joins the wrapper markup instead of going straight to the page.
		ParseContext divContext = new ParseContext(context.getLexer(), templateBuilder, context.getHandlers(), 
				context.getParams());
		ParseExecutor executor = new ParseExecutor(divContext);
		Node divNode = elem.getNode();
		// Encoded CR LF pairs become an escaped <br> before unescaping. For example,
		// "a&#13;&#10;b" turns into "a&lt;br&gt;b", which unescapes to "a<br>b".
		String tem_value = ((TagNode) divNode).getAttribute("fd_values").replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		JSONObject fd_values = new JSONObject();
		fd_values = JSONObject.fromObject(fdValue);
		// The handler strips the design attributes itself, after fd_values has already been read
		// from the node.
		TagNodeUtils.removeDesignAttrs((TagNode) divNode);
		String isSupportMobile = fd_values.optString("isSupportMobile");
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			// A null element ends the walk early.
			if (e == null){
				break;
			}
			if (e.isBegin()) {
				if (StringUtil.isNotNull(isSupportMobile) && isSupportMobile.equals("enable")) {
					start(e.getNode(),templateBuilder);
				}
			}else if(e.isEnd()) {
				if (StringUtil.isNotNull(isSupportMobile) && isSupportMobile.equals("enable")) {
					end(e.getNode(),templateBuilder);
				}
				// The buffer now holds the wrapper start, the nested controls and the wrapper end,
				// in that order, and is emitted as one piece.
				builder.html(templateBuilder.toString());
			}
			// Form-design children are rendered by the nested executor into templateBuilder,
			// between the wrapper's start and end.
			if (e.isFormDesign()) {
				executor.execute(e.newParseIterator());
			}
		}
		return true;
	}

	private final void start(Node node, StringBuilder jsp)
			throws ParserException {
		if (node instanceof TagNode) {
			String id = ((TagNode) node).getAttribute("id");
			
			jsp.append(ParseUtils.buildControlWrapHTMLBegin((TagNode)node, getClass()));
			jsp.append("<div ");
			jsp.append("data-dojo-type=\"sys/xform/mobile/controls/DivControl\"");
			
			JSONObject props = new JSONObject();
			// The Dojo widget's only prop is the field name derived from the div's id.
			props.accumulate("name", TagNodeUtils.getFieldName(id));

			String jsonStr = props.toString();
			if (StringUtil.isNotNull(jsonStr)) {
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
			}
			if (StringUtil.isNotNull(jsonStr)) {
				jsp.append(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr)
						+ "\"");
			}
			
			// width, height, overflow and border-width are always written as declarations;
			// groundStyle and customCss are appended as-is after them only when present.
			jsp.append(" style=\"");
			String width = ((TagNode)node).getAttribute("width");
			jsp.append("width:" + escapeStyleValue(width) + ";");
			String height = ((TagNode)node).getAttribute("height");
			jsp.append("height:" + escapeStyleValue(height) + ";");
			String overflow = ((TagNode)node).getAttribute("overflow");
			jsp.append("overflow:" + escapeStyleValue(overflow) + ";");
			String borderSize = ((TagNode)node).getAttribute("borderSize");
			jsp.append("border-width:" + escapeStyleValue(borderSize) + ";");
			String groundStyle = ((TagNode)node).getAttribute("groundStyle");
			if(StringUtil.isNotNull(groundStyle)){
				jsp.append(escapeStyleValue(groundStyle));
			}
			String customCss = ((TagNode)node).getAttribute("customCss");
			if (StringUtil.isNotNull(customCss)) {
				jsp.append(escapeStyleValue(customCss));
			}
			jsp.append("\" >").append("\r\n");
		}
	}

	/**
	 * XML-escapes the value and also encodes ', $ and #{, so a style value such as "${x}" becomes
	 * "&#36;{x}" and cannot start an expression or end a single-quoted attribute in the JSP.
	 */
	private static String escapeStyleValue(String value) {
		if (value == null) {
			return "null";
		}
		String escaped = StringUtil.XMLEscape(value);
		if (escaped == null) {
			return "";
		}
		return escaped.replace("'", "&#39;").replace("$", "&#36;")
				.replace("#{", "&#35;{");
	}

	/**
	 * Closes the div opened by start and then the control wrapper, mirroring start's order.
	 */
	private final void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>")
				.append("\r\n");
		jsp.append(ParseUtils.buildControlWrapHTMLEnd());
	}
}

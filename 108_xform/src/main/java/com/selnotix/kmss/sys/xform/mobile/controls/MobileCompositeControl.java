/*
 * Renders a composite container for mobile. Its begin and end nodes become a wrapper plus a div
 * bound to mui/form/Composite, and inner form-design elements are handed to the executor. parse
 * builds a child ParseContext over the same lexer, handlers and params, but it writes into a local
 * templateBuilder. That way nested output lands between the start and end markup, and the whole
 * buffer is copied to the main builder when the end element arrives.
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
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

/**
 * 移动端 composite 控件解析，内部控件交由子解析器处理
 *
 */
@ParseAnnotation(acceptType = "composite")
public class MobileCompositeControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		JSPBuilder builder = context.newJSPBuilder();
		ParseIterator iter = elem.newParseIteratorAdapter();

		StringBuilder templateBuilder = new StringBuilder();
		ParseContext divContext = new ParseContext(context.getLexer(),
				templateBuilder, context.getHandlers(), context.getParams());
		ParseExecutor executor = new ParseExecutor(divContext);
		ParseElement e;
        // Elements are visited in order, and a null element stops the loop early.
        while (iter.hasNext()) {
            e = iter.nextNode();
			if (e == null) {
				break;
			}
			if (e.isBegin()) {
				start(e.getNode(), templateBuilder);
			} else if (e.isEnd()) {
				end(e.getNode(), templateBuilder);
				// Output is copied to the main builder only here. Content collected without a
				// following end element is never written.
				builder.html(templateBuilder.toString());
			} else if (e.isFormDesign()) {
				// Each nested form-design element is run through the executor with divContext, so
				// its output goes into templateBuilder.
				executor.execute(e.newParseIterator());
			}
		}
		return true;
	}

	/**
	 * start writes only when the node is a Div. Any other begin node adds nothing, yet end still
	 * writes the closing div and the wrapper end.
	 */
	private final void start(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof Div) {
			Div div = (Div) node;

			String id = div.getAttribute("id");
			jsp.append(ParseUtils.buildControlWrapHTMLBegin((TagNode) node,this.getClass()));
			jsp.append("<div ");
			jsp.append("data-dojo-type=\"mui/form/Composite\" ");

			JSONObject props = new JSONObject();
			// The name comes from the div id through TagNodeUtils.getFieldName, and the subject is
			// the raw label attribute. The JSON braces are then stripped and the rest is
			// XML-escaped for the double-quoted attribute.
			props.accumulate("name", TagNodeUtils.getFieldName(id));
			props.accumulate("subject", div.getAttribute("label"));
			String jsonStr = props.toString();
			if (StringUtil.isNotNull(jsonStr)) {
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
			}
			if (StringUtil.isNotNull(jsonStr)) {
				jsp.append(new StringBuilder(" data-dojo-props=\"").append(
						StringUtil.XMLEscape(jsonStr)).append("\"").toString());
			}
			jsp.append(">");
			jsp.append("\r\n");
		}
	}

	private final void end(Node node, StringBuilder jsp) throws ParserException {
		// end ignores its node argument. It always writes an indented </div> between CRLFs and
		// then the wrapper end.
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</div>").append("\r\n");
        jsp.append(ParseUtils.buildControlWrapHTMLEnd());
	}

}

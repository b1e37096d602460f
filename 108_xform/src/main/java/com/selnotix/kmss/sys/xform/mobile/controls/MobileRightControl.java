/*
 * Translates a "right" control, which declares who may load the controls it wraps, into an
 * xformflag element holding an xform:right tag. parse walks the elements in order. The begin
 * element opens both tags, and tag nodes for reader, mode or default cells add attributes to the
 * still-open xform:right tag. Nested form-design content is parsed through a separate context into
 * its own buffer. The end element closes the start tag, inserts the buffered content, and ends
 * both tags. Because cell attributes are written straight into the open tag, they take effect only
 * between the begin and end elements.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.htmlparser.Attribute;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 控件加载权限声明标签
 *
 */
@ParseAnnotation(acceptType = "right")
public class MobileRightControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		ParseIterator iter = elem.newParseIteratorAdapter();
		StringBuilder rightBuilder = new StringBuilder();
		// The second context shares the lexer, handlers and params but writes into rightBuilder,
		// so the output of nested controls is held back until the end element inserts it.
		ParseContext rightContext = new ParseContext(context.getLexer(), rightBuilder, context.getHandlers(), context.getParams());
		ParseExecutor executor = new ParseExecutor(rightContext);
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			// A null element ends the walk early.
			if (e == null) {
				break;
			}
			if (e.isBegin()) {
				builder.beginTag("xformflag");
				builder.attr("flagtype", "xform_right");
				builder.html(">");
				builder.beginTag("xform:right");
			} else if (e.isEnd()) {
				// closeTag ends the xform:right start tag, after which no more cell attributes can
				// be added to it.
				builder.closeTag();
				builder.html(rightBuilder.toString());
				builder.endTag("xform:right");
				builder.endTag("xformflag");
			} else if (e.isFormDesign()) {
				// Nested form content is parsed by the full handler set, so other controls inside
				// the right block render normally into rightBuilder.
				executor.execute(e.newParseIterator());
			} else if (e.isTagNode()) { // 以下配置
				doParseRightConfig(e, builder);
			}
		}
		
		return true;
	}


	@SuppressWarnings("unchecked")
	private final void doParseRightConfig(ParseElement e, JSPBuilder builder) throws ParserException {
		TagNode node = e.getTagNode();
		String className = node.getAttribute("class");
		if ("readerCell".equals(className)) { // 可阅读者
			String readerIds = node.getAttribute("readerIds");
			if (StringUtil.isNotNull(readerIds)) {
				// readerIds is copied only when it is non-empty.
				builder.attr("readerIds", readerIds);
			}
		} else if ("modeCell".equals(className)) { // 编辑模式
			appendAttrs("mode_", node.getAttributesEx(), builder);
		} else if ("defaultCell".equals(className)) { // 默认读者
			appendAttrs("def_", node.getAttributesEx(), builder);
		}
	}

	private final void appendAttrs(String prefix, List<?> attrs, JSPBuilder builder) {
		// Attribute names are accepted if they start with the prefix as given, in upper case, or
		// in lower case.
		String prefixLo = prefix.toLowerCase();
		String prefixUp = prefix.toUpperCase();

		for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			String name = attr.getName();
			// Names beginning "mode_n" or "def_n" get that part capitalised; for example,
			// "mode_name" becomes "mode_Name". replace changes every occurrence, not only the
			// leading one.
			if (StringUtil.isNotNull(name) && name.startsWith("mode_n")) {
				name = name.replace("mode_n", "mode_N");
			} else if (StringUtil.isNotNull(name) && name.startsWith("def_n")) {
				name = name.replace("def_n", "def_N");
			}

			String value = attr.getValue();
			// Attributes with empty values, or with names lacking the prefix, are dropped. For
			// example, with prefix "def_", "def_Nreader" is kept and "mode_x" is dropped.
			if (StringUtil.isNotNull(value)
					&& (name.startsWith(prefix) 
							|| name.startsWith(prefixUp) 
							|| name.startsWith(prefixLo))) {
				builder.attr(name, value);
			}
		}
	}
}

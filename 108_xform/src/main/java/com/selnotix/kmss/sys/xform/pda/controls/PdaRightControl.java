/*
 * Builds an xform:right tag for a permissions block. Attributes are gathered onto the open tag
 * from cells of class readerCell, modeCell and defaultCell. Nested form design content is rendered
 * into a separate buffer through its own ParseContext, which shares the lexer and handlers. The
 * end element closes the open tag, writes that buffer as the body and ends the tag.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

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

@ParseAnnotation(acceptType = "right")
public class PdaRightControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		ParseIterator iter = elem.newParseIterator();

		StringBuilder rightBuilder = new StringBuilder();
		ParseContext rightContext = new ParseContext(
				context.getLexer(), rightBuilder, context.getHandlers());
		ParseExecutor executor = new ParseExecutor(rightContext);

		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();

			if (e == null) {
				break;
			}
			if (e.isBegin()) {
				builder.beginTag("xform:right");
				continue;
			}
			if (e.isEnd()) {
				// All attributes must be added before closeTag, so only cells met before the end
				// element contribute.
				builder.closeTag();
				builder.html(rightBuilder.toString());
				builder.endTag("xform:right");
				continue;
			}
			if (e.isFormDesign()) {
				executor.execute(e.newParseIterator());
			} else if (e.isTagNode()) {
				doParseRightConfig(e, builder);
			}
		}
		
		return true;
	}

	private final void doParseRightConfig(ParseElement e, JSPBuilder builder)
			throws ParserException {
		TagNode node = e.getTagNode();
		String className = node.getAttribute("class");

		if ("readerCell".equals(className)) {
			String readerIds = node.getAttribute("readerIds");

			// Empty readerIds are skipped, so no blank attribute is written.
			if (StringUtil.isNotNull(readerIds)) {
				builder.attr("readerIds", readerIds);
			}
		} else if ("modeCell".equals(className)) {
			// modeCell attributes prefixed mode_ and defaultCell attributes prefixed def_ are
			// copied as they are.
			appendAttrs("mode_", node.getAttributesEx(), builder);
		} else if ("defaultCell".equals(className)) {
			appendAttrs("def_", node.getAttributesEx(), builder);
		}
	}

	/**
	 * Keeps attributes with a non-empty value whose name starts with the prefix as given, in
	 * uppercase or in lowercase; e.g. "mode_" accepts MODE_edit and mode_edit. Names are passed on
	 * unchanged.
	 */
	private final void appendAttrs(String prefix, List<?> attrs,
			JSPBuilder builder) {
		String prefixLo = prefix.toLowerCase();
		String prefixUp = prefix.toUpperCase();

		for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			String name = attr.getName();
			String value = attr.getValue();

			if (StringUtil.isNotNull(value)
					&& (name.startsWith(prefix) || name.startsWith(prefixUp)
							|| name.startsWith(prefixLo))) {
				builder.attr(name, value);
			}
		}
	}

}

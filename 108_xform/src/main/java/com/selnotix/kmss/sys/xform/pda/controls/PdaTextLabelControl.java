/*
 * Copies a text label element's HTML into the JSP through a JSPBuilder taken from the context. The
 * opening tag has pixel width and null font-family style declarations removed. Inner nodes are
 * copied unchanged, and the closing tag is followed by a line break.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;

@ParseAnnotation(acceptType = "textLabel")
public class PdaTextLabelControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        JSPBuilder builder = context.newJSPBuilder();
        ParseIterator iter = elem.newParseIterator();
        while (iter.hasNext()) {
            ParseElement e = iter.nextNode();
            if (e.isBegin()) {
                String html = e.getNode().toHtml();
                // For a style of WIDTH: 120px; COLOR: red, only the width declaration is removed,
                // leaving ; COLOR: red.
                html = html.replaceAll("WIDTH: \\d+px", "")
                        .replaceAll("FONT-FAMILY: null", "");
                builder.begin(html);
            } else if (e.isEnd()) {
                // Only the closing tag gets a trailing line break, which separates this label from
                // the output that follows.
                builder.html(e.getNode().toHtml()).addEnter();
            } else {
                builder.html(e.getNode().toHtml());
            }
        }
        return true;
    }
}

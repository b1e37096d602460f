/*
 * Renders a textarea element for the PDA form into the context's shared JSP buffer. parse sends
 * the begin node to start, the end node to end, and every inner node to filter. start copies the
 * begin node's HTML with word wrapping forced on. filter replaces a TextareaTag with a self-closed
 * xform:textarea that carries its properties, style, required flag, read-only flag, label and a
 * length validator. end copies the closing HTML followed by a line break.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.ParserException;

/**
 * 编辑框
 * 
 */
@ParseAnnotation(acceptType = "textarea")
public class PdaTextareaControl implements ParseHandler {
    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        StringBuilder jsp = context.getJsp();
        for (ParseElement e : elem) {
            if (e.isBegin()) {
                start(e.getNode(), jsp);
            } else if (e.isEnd()) {
                end(e.getNode(), jsp);
            } else {
                filter(e.getNode(), jsp);
            }
        }
        return true;
    }

    public void end(Node node, StringBuilder jsp) throws ParserException {
        jsp.append(node.toHtml()).append("\r\n");
    }

    public void filter(Node node, StringBuilder jsp) throws ParserException {
        // Inner nodes that are not a TextareaTag are dropped from the output.
        if (node instanceof TextareaTag) {
            TextareaTag textarea = (TextareaTag) node;
            jsp.append("<xform:textarea");
            TagNodeUtils.setProperty(jsp, textarea);
            TagNodeUtils.setStyle(jsp, textarea);
            TagNodeUtils.setAttribute(jsp, "required", textarea);
            TagNodeUtils.setReadOnly(jsp, textarea);
            TagNodeUtils.setTitleAndSubject(jsp, textarea.getAttribute("label"));
            // A non-numeric maxlength throws NumberFormatException. A value of zero or less adds
            // no validator, while 200 gives validators maxLength(200).
            String maxlength = textarea.getAttribute("maxlength");
            if (StringUtil.isNotNull(maxlength)) {
                int max = Integer.valueOf(maxlength);
                if (max > 0) {
                    TagNodeUtils.setAttribute(jsp, "validators",
                            new StringBuilder("maxLength(").append(max)
                                    .append(")").toString());
                }
            }
            TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
            jsp.append(" />");
        }
    }

    public void start(Node node, StringBuilder jsp) throws ParserException {
        String nodeHtml = node.toHtml();
        String styleKey = "style=";
        int index = nodeHtml.indexOf(styleKey);
        // A begin node without a style attribute is copied unchanged.
        if (index > -1) {
            StringBuilder html = new StringBuilder(nodeHtml.length() + 40);
            html.append(nodeHtml);
            // The +1 skips the quote after style=, so style="WIDTH: 100px" becomes
            // style="word-wrap:break-word;word-break:break-all;WIDTH: 100px".
            html.insert(index + styleKey.length() + 1,
                    "word-wrap:break-word;word-break:break-all;");
            nodeHtml = html.toString();
            // 不要强制不换行
            nodeHtml = nodeHtml.replace("WHITE-SPACE:", "");
            nodeHtml = nodeHtml.replace("white-space:", "");
            nodeHtml = nodeHtml.replace("NOWRAP", "");
            nodeHtml = nodeHtml.replace("nowrap", "");
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(nodeHtml);
    }
}

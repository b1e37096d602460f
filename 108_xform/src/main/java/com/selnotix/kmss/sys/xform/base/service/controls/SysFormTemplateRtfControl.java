/*
 * Turns an "rtf" designer tag into an xform:rtf rich-text element inside the control wrapper. Both
 * routes run fixRequired first. A div tag is passed to TagNodeUtils.filterNode with this object as
 * the FilterAction; since only start renders, the output comes from the node handed to start. Any
 * other tag name is rendered directly by doParse.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateRtfControl
        implements ISysFormTemplateControl, FilterAction {
    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            String tagName = tagNode.getTagName();
            if (TagNodeUtils.isType("rtf", tagNode)) {
                // 修复控件的显示样式（$)
                TagNodeUtils.fixRequired(tagNode);
                // Only a div goes through filterNode; any other tag is written at once.
                if ("div".equalsIgnoreCase(tagName)) {
                    TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                } else {
                    doParse(tagNode, jsp);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * filter and end are empty, so content reached through filterNode produces nothing beyond what
     * start writes.
     */
    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {

    }

    private void doParse(TagNode tagNode, StringBuilder jsp) {
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(TagNodeUtils.buildControlWrapHTMLBegin(
                        tagNode.getAttribute("id"), "xform_rtf", "rtf"))
                .append("<xform:rtf");
        TagNodeUtils.setProperty(jsp, tagNode);
        // pHeight and pWidth win over height and width when non-empty. For example, pHeight "300"
        // with height "200" writes height 300.
        String height = tagNode.getAttribute("pHeight");
        String width = tagNode.getAttribute("pWidth");
        tagNode.getAttribute("needFilter");
        TagNodeUtils.setAttribute(jsp, "height",
                StringUtil.isNull(height) ? tagNode.getAttribute("height")
                        : height);
        TagNodeUtils.setAttribute(jsp, "subject",
                "${xform:subject('" + tagNode.getAttribute("id") + "','label')}");
        TagNodeUtils.setAttribute(jsp, "required", tagNode);
        TagNodeUtils.setAttribute(jsp, "width",
                StringUtil.isNull(width) ? tagNode.getAttribute("width") : width);
        // needFilter is always written as true, and the toolbar set is fixed to Default.
        TagNodeUtils.setAttribute(jsp, "needFilter", "true");
        jsp.append(" toolbarSet=\"Default\" />");
        jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());

    }

    /**
     * Non-tag nodes are ignored; each tag that reaches start is rendered as a full rtf control.
     */
    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        if (node instanceof TagNode) {
            doParse(((TagNode) node), jsp);
        }

    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {

    }
}

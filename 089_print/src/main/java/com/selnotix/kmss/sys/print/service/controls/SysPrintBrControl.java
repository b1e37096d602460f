/*
 * Passes brcontrol tags through unchanged. parse hands matching tags to TagNodeUtils.filterNode
 * with this object as the FilterAction. start and end both append node.toHtml() after a line break
 * and the element tab, while filter writes nothing. parseDetailsTable applies setDetailsTableId
 * and reuses parse, adding no other attributes.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * HTML参数预解析器：br
 */
public class SysPrintBrControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysPrintControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if(TagNodeUtils.isType("brcontrol", tagNode)){
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    public void end(Node node, StringBuilder jsp) throws Exception {
        // This writes the same form as start, so an end node is reproduced just like the opening
        // one.
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(node.toHtml());
    }

    public void filter(Node node, StringBuilder jsp) throws Exception {

    }

    public void start(Node node, StringBuilder jsp) throws Exception {
        // This assumes a TagNode; any other node type makes the cast throw ClassCastException.
        TagNode tagNode = (TagNode)node;
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(node.toHtml());
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
                                     List<ISysPrintControl> controls) throws Exception {
        if(node instanceof TagNode){
            TagNode tagNode = (TagNode)node;
            if(TagNodeUtils.isType("brcontrol", tagNode)){
                // Only setDetailsTableId is applied before parse, so the tag's HTML is echoed with
                // whatever id that call leaves.
                TagNodeUtils.setDetailsTableId(tagNode);
                parse(tagNode,lexer,templateJsp,controls);
                return true;
            }
        }
        return false;
    }
}

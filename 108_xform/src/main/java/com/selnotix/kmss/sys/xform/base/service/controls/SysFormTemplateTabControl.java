/*
 * Handles a mutiTab tag by rendering its whole content into a separate buffer with a nested
 * ParseExecutor over the same control list, then copying that buffer into the page. When the tag's
 * isUp attribute is 'true', only parts of the buffer are kept: the text before the first '<TABLE
 * ', then the text between the first '</TR>' and the last '</TBODY>', with jQuery expando
 * attributes removed.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateTabControl implements ISysFormTemplateControl {

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("mutiTab", tagNode)) {
                doParse(tagNode, lexer, jsp, controls);
                return true;
            }
        }
        return false;
    }

    private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
            List<ISysFormTemplateControl> controls) throws Exception {
        StringBuilder templateJsp = new StringBuilder();
        String curId = tagNode.getTagName();
        curId = tagNode.getAttribute("id");
        String isUp = tagNode.getAttribute("isUp");
        // start writes the docutil.js include into templateJsp first, so in the isUp case it lies
        // before '<TABLE ' and is kept.
        this.start(tagNode, templateJsp);
        ParseContext context = new ParseContext(lexer, templateJsp,
                new SysFormTemplateControlList(controls));
        ParseExecutor executor = new ParseExecutor(context,
                ParseExecutor.ADD_HTML_HANDLER);
        ParseIterator parseIterator = new ParseIterator(tagNode, lexer);
        executor.execute(parseIterator);
        this.end(tagNode, templateJsp);
        if ("true".equals(isUp)) {
            // The search is case-sensitive; without an uppercase '<TABLE ' indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException.
            jsp.append(
                    templateJsp.substring(0, templateJsp.indexOf("<TABLE ")));

            // Skipping up to the end of the first '</TR>' drops the first table row, and cutting
            // at the last '</TBODY>' drops everything from the table body's close onward.
            String firstFlag = "</TR>";
            int indexFirst = templateJsp.indexOf(firstFlag);
            String lastFlag = "</TBODY>";
            int indexLast = templateJsp.lastIndexOf(lastFlag);
            String templateJspStr = templateJsp.substring(
                    indexFirst + firstFlag.length(), indexLast);
            // Removes attributes such as jQuery1234="56" but leaves the spaces around them.
            templateJspStr = templateJspStr.replaceAll("jQuery\\d+=\"\\d+\"",
                    "");
            jsp.append(templateJspStr);
        } else {
            jsp.append(templateJsp);
        }
    }

    private final void end(TagNode node, StringBuilder jsp)
            throws ParserException {
        String curId = node.getAttribute("id");
        String isUp = node.getAttribute("isUp");
    }

    private final void start(TagNode node, StringBuilder jsp)
            throws ParserException {
        String curId = node.getAttribute("id");
        String isUp = node.getAttribute("isUp");
        // Design-time attributes are stripped from the tab tag before the nested parse walks it.
        TagNodeUtils.removeDesignAttrs(node);
        jsp.append("\r\n")
                .append("<script>Com_IncludeFile('docutil.js');</script>");
    }

}

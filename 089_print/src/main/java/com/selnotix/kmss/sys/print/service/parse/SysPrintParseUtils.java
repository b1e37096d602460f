/*
 * Tests whether a node is a tag whose fd_type attribute equals the given name exactly; text and
 * comment nodes never match.
 */
package com.selnotix.kmss.sys.print.service.parse;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

public class SysPrintParseUtils {

    public static final boolean isType(String name, TagNode tagNode) {
        return name.equals(tagNode.getAttribute("fd_type"));
    }

    public static final boolean isType(String name, Node node) {
        if (node instanceof TagNode && isType(name, (TagNode)node)) {
            return true;
        }
        return false;
    }
}

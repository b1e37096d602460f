/*
 * Wraps one HTML node read by a SysPrintParseIterator and keeps the iterator that produced it.
 * newParseIterator, skipThisNode and iterator() each build a child iterator on the same lexer, so
 * draining that child also moves the parent past the block this node opens.
 */
package com.selnotix.kmss.sys.print.service.parse;

import java.util.Iterator;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintParseElement implements Iterable<SysPrintParseElement> {
    private SysPrintParseIterator sysPrintParseIterator;
    private final Node node;
    /**
     * True only for the opening tag of a child iterator's block, because the iterator passes
     * beginNode == node when it builds the element.
     */
    private boolean isBegin = false; // First TagNode

    public SysPrintParseElement(SysPrintParseIterator sysPrintParseIterator, Node node) {
        this.sysPrintParseIterator = sysPrintParseIterator;
        this.node = node;
    }

    public SysPrintParseElement(SysPrintParseIterator sysPrintParseIterator, Node node, boolean isBegin) {
        this.sysPrintParseIterator = sysPrintParseIterator;
        this.node = node;
        this.isBegin = isBegin;
    }

    public boolean isTagNode() {
        return node instanceof TagNode;
    }

    /**
     * This is an unchecked cast, so the node must be a tag; newParseIterator, skipThisNode and
     * iterator() all rely on it.
     */
    public TagNode getTagNode() {
        return (TagNode)node;
    }

    public String toUpperCase() {
        return node.toHtml().toUpperCase();
    }

    public String toHTML() {
        return node.toHtml();
    }

    public Node getNode() {
        return node;
    }

    public SysPrintParseIterator getIterator() {
        return sysPrintParseIterator;
    }

    public boolean isBegin() {
        return isBegin;
    }

    /**
     * Asks the owning iterator, which may read one node ahead from the lexer; that node is then
     * returned by the iterator's next call.
     */
    public boolean isEnd() throws ParserException {
        return !sysPrintParseIterator.hasNext();
    }

    public boolean isControlType(String type) {
        return SysPrintParseUtils.isType(type, node);
    }

    public SysPrintParseIterator newParseIterator() {
        SysPrintParseIterator newIter = new SysPrintParseIterator(getTagNode(),
                sysPrintParseIterator);
        return newIter;
    }

    /**
     * 跳过当前节点
     */
    public void skipThisNode() {
        // Drains a child iterator up to the matching close tag, so the shared lexer resumes after
        // this element's block.
        newParseIterator().moveToEnd();
    }

    @Override
    public Iterator<SysPrintParseElement> iterator() {
        return newParseIterator();
    }

}

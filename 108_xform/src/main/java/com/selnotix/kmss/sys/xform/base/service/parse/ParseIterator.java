/*
 * Walks HTML nodes from a shared ParseLexer, either over the whole input when no begin node is
 * given or over one element from its begin tag to the matching close tag. A listener registered on
 * the lexer adjusts a nesting level for every tag the lexer reads, whoever reads it, so nested
 * iterators on one lexer keep their parents' levels in step. hasNext reads one node ahead into a
 * buffer, and reading stops once the level falls to zero or the lexer runs dry. IMG and INPUT
 * begin nodes yield only themselves.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * Lexer循环解析指定标签的类。 指定起始标签时，迭代的内容在此标签中，且由嵌套的同类标签也在此范围内
 * 
 */
public class ParseIterator implements Iterator<ParseElement> {

    /**
     * Tags treated as having no content: an iterator begun on one yields just the begin node and
     * never reads from the lexer.
     */
    private static final List<String> CLOSE_TAGS = Arrays.asList("IMG", "INPUT");

    private TagNode beginNode;

    private final ParseLexer lexer;

    /**
     * Count of nodes returned so far; 0 means the begin node has not yet been handed out.
     */
    private int index = 0;

    /**
     * Open begin tags of this name not yet closed, counting the begin node itself; reading stops
     * when it reaches zero.
     */
    int level = 1;

    private String tagName = null;

    private String start = null;

    private String end = null;

    /**
     * One-node read-ahead, filled by hasNext and cleared when getNext hands it out.
     */
    private Node nextNode = null;

    private boolean isCloseTag = false;

    private final LevelParseNextNodeListener listener = new LevelParseNextNodeListener();

    private Node currNode = null;

    public ParseIterator(Lexer lexer) {
        this.lexer = (ParseLexer) lexer;
    }

    ParseIterator(TagNode beginNode, ParseIterator parentIter) {
        this(beginNode, parentIter.getLexer());
        // Takes over any node the parent already read ahead, without counting it toward this
        // iterator's level.
        nextNode = parentIter.nextNode;
    }

    /**
     * 基于父迭代器创建子迭代器，isAdapter为true时补上父迭代器下一个节点的层级更新
     * 
     * @param beginNode
     * @param parentIter
     * @param isAdapter
     */
    ParseIterator(TagNode beginNode, ParseIterator parentIter, boolean isAdapter) {
        this(beginNode, parentIter.getLexer());
        // The parent's read-ahead node was read before this iterator's listener was registered, so
        // its level change is applied by hand here.
        if (isAdapter) {
            // 补上父迭代器下一个节点的标签层级的更新
            if (parentIter.nextNode != null
                    && parentIter.nextNode instanceof TagNode)
                updateLevel((TagNode) parentIter.nextNode);
        }

        nextNode = parentIter.nextNode;
    }

    public ParseIterator(TagNode beginNode, Lexer lexer) {
        super();
        this.beginNode = beginNode;
        this.lexer = (ParseLexer) lexer;
        tagName = beginNode.getTagName().toUpperCase();
        start = new StringBuilder("<").append(tagName).toString();
        end = new StringBuilder("</").append(tagName).toString();
        isCloseTag = CLOSE_TAGS.contains(tagName);
        // Registering here means every later lexer read updates this iterator's level, including
        // reads made through other iterators.
        this.lexer.addNextNodeListener(listener);
    }

    boolean hasBeginNode() {
        if (beginNode != null)
            return true;
        return false;
    }

    Lexer getLexer() {
        return lexer;
    }

    @Override
    public boolean hasNext() {
        setNextNode();
        // False once nothing is buffered (or the begin tag has no content) and the begin node, if
        // any, was already returned; a begin node not yet returned always counts as a next
        // element.
        if ((nextNode == null || isCloseTag) && (index != 0 || beginNode == null))
            return false;
        return true;
    }

    private void setNextNode() {
        // The lexer is read only when nothing is buffered, the element is still open and the begin
        // tag has content.
        if (nextNode == null && level > 0 && !isCloseTag) {
            nextNode = lexer.nextNode();
            if (nextNode == null) {
                // End of input ends the walk and detaches the listener from the lexer.
                level = 0;
                lexer.removeNextNodeListener(listener);
            }
        }
    }

    private void updateLevel(TagNode node) {
        // Root iterators never change level, so they run to end of input.
        if (beginNode != null) {
            String html = node.toHtml().toUpperCase();
            // With a TABLE begin node, a nested <table> raises the level to 2, its </table> lowers
            // it to 1, and the outer </table> lowers it to 0 while still being buffered and
            // returned as the last node.
            if (html.startsWith(start)) {
                level++;
            } else if (html.startsWith(end) || isCloseTag) {
                level--;
            }
        }
    }

    private Node getNext() {
        // The begin node comes first and is returned without touching the lexer.
        if (index == 0 && beginNode != null) {
            index++;
            return beginNode;
        }
        if (!hasNext())
            return null;
        // nextNode != null
         currNode = nextNode;
        nextNode = null;
        index++;
        return currNode;
    }

    public ParseElement nextNode() {
        Node node = getNext();
        return node == null ? null : new ParseElement(this, node, beginNode == node);
    }

    public ParseElement nextTagNode() {
        Node node = getNext();
        // Skips text and other non-tag nodes; yields null if the range ends first.
        while (!(node instanceof TagNode)) {
            node = getNext();
            if (node == null)
                break;
        }
        return node == null ? null : new ParseElement(this, node, beginNode == node);
    }

    public ParseElement moveToEnd() {
        Node node = null;
        // Drains the range; the returned element wraps the last node read, or null if none
        // remained.
        while (hasNext())
            node = getNext();
        return new ParseElement(this, node);
    }

    /**
     * 重写next()方法，返回nexNode()的结果
     * 
     */
    @Override
    public ParseElement next() {
        return nextNode();
    }

    /**
     * 重写remove()方法，永远抛出UnsupportedOperationException异常
     * 
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    class LevelParseNextNodeListener implements ParseNextNodeListener {
        @Override
        public void nextNodePerformed(Node node) {
            // Null and text nodes, which the lexer also broadcasts, leave the level unchanged.
            if (beginNode != null && node instanceof TagNode)
                updateLevel((TagNode) node);
        }
    }

}

/*
 * Iterates HTML nodes from a SysPrintParseLexer, either over the whole input or, for a child, over
 * one element from its opening tag to the matching close tag. A child registers a listener on the
 * shared lexer that raises or lowers a nesting level as tags are read, and hasNext stops fetching
 * once that level reaches zero. Nodes are read one ahead into nextNode, which hasNext fills and
 * getNext consumes.
 */
package com.selnotix.kmss.sys.print.service.parse;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintParseIterator implements Iterator<SysPrintParseElement> {
	
	/**
	 * A child rooted on one of these tags returns only its opening node, because hasNext never
	 * reads from the lexer for it.
	 */
	private static final List<String> CLOSE_TAGS = Arrays.asList("IMG","INPUT");
	
	
    private int index = 0;
    /**
     * Starts at 1 because the opening tag was already read before the child existed.
     */
    private int level = 1;
    private final SysPrintParseLexer lexer;
    private String tagName = null;
    private TagNode beginNode;
    private Node currNode = null;

    private Node nextNode = null;

    private boolean isCloseTag = false;
    
    private String start = null;

    private String end = null;

    public SysPrintParseIterator(Lexer lexer) {
        this.lexer = (SysPrintParseLexer)lexer;
    }

    public SysPrintParseIterator(TagNode beginNode, SysPrintParseIterator parentIter) {
        this(beginNode, parentIter.getLexer());
        // The child starts from any node the parent has read ahead but not yet returned.
        this.nextNode = parentIter.nextNode;
    }

    /**
     * 子级解析迭代器【用于子表/列表等块解析】
     * @param beginNode
     *            块开始节点
     * @param lexer
     *            父解析词法
     */
    public SysPrintParseIterator(TagNode beginNode, Lexer lexer) {
        this.beginNode = beginNode;
        this.lexer = (SysPrintParseLexer)lexer;
        this.tagName = beginNode.getTagName().toUpperCase();
        this.start = "<" + tagName;
        this.end = "</" + tagName;
        this.isCloseTag = CLOSE_TAGS.contains(tagName); // 是否单标签
        this.lexer.addListener(new SysPrintLevelParseListener());
    }

    @Override
    public boolean hasNext() {
        // Example for <TABLE><TR></TR></TABLE>: <TR> and </TR> leave level at 1, and </TABLE>
        // drops it to 0 while it is already stored in nextNode. The close tag is therefore still
        // returned, and nothing after it is read.
        if (nextNode == null && level > 0 && !isCloseTag) { // 单标签没有一个nextNode,lexer会报错
            try {
                nextNode = lexer.nextNode();
            } catch (ParserException e) {
                e.printStackTrace();
            }
            if (nextNode == null) { // 结束补救
                level = 0;
            }
        }
        // For a child whose begin node has not been returned yet, index is 0, so this answers true
        // even without a look-ahead node.
        if (nextNode == null && (index != 0 || beginNode == null)) {
            return false;
        }
        return true;
    }

    public Lexer getLexer() {
        return this.lexer;
    }

    @Override
    public SysPrintParseElement next() {
        return nextNode();
    }

    private Node getNext() {
        // The begin node is handed out first without touching the lexer.
        if (index == 0 && beginNode != null) {
            index++;
            return beginNode;
        }
        if (!hasNext()) {
            return null;
        }
        this.currNode = nextNode;
        nextNode = null;
        index++;
        return currNode;
    }

    public SysPrintParseElement nextNode() {
        Node node = getNext();
        return node == null ? null : new SysPrintParseElement(this, node, beginNode == node);
    }

    public SysPrintParseElement nextTagNode() {
        Node node = getNext();
        while (!(node instanceof TagNode)) {
            node = getNext();
            if (node == null) {
                break;
            }
        }
        return node == null ? null : new SysPrintParseElement(this, node,
                beginNode == node);
    }

    public SysPrintParseElement moveToEnd() {
        Node node = null;
        while (hasNext()) {
            node = getNext();
        }
        // Holds the last node drained, or null if nothing remained.
        return new SysPrintParseElement(this, node);
    }

    @Override
    public void remove() {
    }

    class SysPrintLevelParseListener implements ISysPrintParseListener {
        @Override
        public void nextNodePerformed(Node next) {
            if (beginNode != null && next instanceof TagNode) {
                updateLevel((TagNode) next);
            }
        }
    }

    private void updateLevel(Node next) {
    	if(beginNode!=null) {
    		// Matches the tag's rendered text by its upper-cased prefix, so attributes and letter
    		// case do not affect the count.
    		String tag = next.toHtml().toUpperCase();
            if (tag.startsWith(start)) {
                level++;
            } else if (tag.startsWith(end) || isCloseTag) {
                level--;
            } 
    	}
    }

}

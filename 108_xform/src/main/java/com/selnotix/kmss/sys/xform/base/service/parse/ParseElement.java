/*
 * Wraps one HTML parser node together with the ParseIterator that produced it, giving handlers
 * type checks and ways to walk or skip the node's children. Child iterators are built on demand
 * from the tag node, with this element's iterator as their parent, so iterating the element itself
 * walks its children.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import java.util.Iterator;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

public class ParseElement implements Iterable<ParseElement>{
	
	/**
	 * 父 ParseIterator
	 */
	private final ParseIterator parseIterator;
	
	/**
	 * 当前 node
	 */
	private final Node node;
	
	/**
	 * Set only through the three-argument constructor; otherwise it stays false.
	 */
	private boolean isBegin = false;
	
	public ParseElement(ParseIterator parseIterator, Node node) {
		this.parseIterator = parseIterator;
		this.node = node;
	}

	public ParseElement(ParseIterator parseIterator, Node node, boolean isBegin) {
		this(parseIterator, node);
		this.isBegin = isBegin;
	}
	
	public boolean isTagNode() {
		return node instanceof TagNode;
	}
	
	/**
	 * The cast is unchecked, so callers test isTagNode first or get a ClassCastException on text
	 * and other nodes.
	 */
	public TagNode getTagNode() {
		return (TagNode) node;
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
	
	public ParseIterator getIterator() {
		return parseIterator;
	}
	
	public boolean isBegin() {
		return isBegin;
	}
	
	/**
	 * Reads the parent iterator's state at call time: true when no sibling follows this element.
	 */
	public boolean isEnd() {
		return !parseIterator.hasNext();
	}
	
	public void removeDesignAttrs() {
		if (isTagNode()) {
			ParseUtils.removeDesignAttrs(getTagNode());
		}
	}
	
	public boolean isControlType(String type) {
		return ParseUtils.isType(type, this.node);
	}
	
	public boolean isFormDesign() {
		return ParseUtils.isFormDesign(this.node);
	}
	
	public boolean isHideInMainModel(){
		return ParseUtils.isHideInMainModel(this.node);
	}
	
	/**
	 * 是否为纯文本标签
	 * 
	 * @return
	 */
	public boolean isTextLabelNode() {
		return ParseUtils.isTextLabelNode(node);
	}

	/**
	 * 创建子 ParseIterator
	 * 
	 * @return
	 */
	public ParseIterator newParseIterator() {
		return new ParseIterator(getTagNode(), parseIterator);
	}
	
	public ParseIterator newParseIteratorAdapter() {
		return new ParseIterator(getTagNode(), parseIterator, true);
	}

	/**
	 * 跳过本节点
	 */
	public void skipThisNode() {
		// Skipping builds a fresh child iterator and moves it to its end, so it also requires a
		// tag node.
		newParseIterator().moveToEnd();
	}
	
	@Override
	public Iterator<ParseElement> iterator() {
		return newParseIterator();
	}

}

/*
 * Extends the htmlparser Lexer so each node read through nextNode(boolean) is broadcast to
 * registered ParseNextNodeListener instances, and checked parse failures surface as
 * ParserRuntimeException. ParseIterator relies on this to track tag nesting across iterators that
 * share one lexer.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.ParserException;

/**
 * 修改自{@link Lexer}，目的是提供广播机制通知已读取的Node事件
 * 
 */
public class ParseLexer extends Lexer {
    private static final long serialVersionUID = 7365824785036526915L;
    /**
     * Called in registration order; the list is iterated directly, so a listener must not add or
     * remove listeners from inside its callback.
     */
    private final List<ParseNextNodeListener> nextNodeListeners = new ArrayList<ParseNextNodeListener>();

    public ParseLexer() {
    }

    public ParseLexer(Page page) {
        super(page);
    }

    public ParseLexer(String text) {
        super(text);
    }

    public ParseLexer(URLConnection connection) throws ParserException {
        super(connection);
    }

    public void addNextNodeListener(ParseNextNodeListener nextNodeListener) {
        this.nextNodeListeners.add(nextNodeListener);
    }

    public void removeNextNodeListener(ParseNextNodeListener nextNodeListener) {
        this.nextNodeListeners.remove(nextNodeListener);
    }

    protected void fireNextNodeListeners(Node next) {
        for (ParseNextNodeListener nextNodeListener : nextNodeListeners) {
            nextNodeListener.nextNodePerformed(next);
        }
    }

    /**
     * 重写{@link Lexer#nextNode()}方法，将父类需要检查异常转为运行时异常<code>ParserRuntimeException</code>
     */
    @Override
    public Node nextNode() {
        try {
            // The base no-argument nextNode delegates to nextNode(boolean), so listeners are still
            // notified on this path.
            return super.nextNode();
        } catch (Exception e) {
            throw new ParserRuntimeException(e);
        }
    }

    /**
     * 重写{@link Lexer#nextNode(boolean)} ，监听新读取的Node，调用fireNextNodeListeners方法广播读取到的Node
     */
    @Override
    public Node nextNode(boolean quotesmart) {
        try {
            final Node next = super.nextNode(quotesmart);
            // Fired for null too, at end of input.
            fireNextNodeListeners(next);
            return next;
        } catch (Exception e) {
            throw new ParserRuntimeException(e);
        }
    }

}

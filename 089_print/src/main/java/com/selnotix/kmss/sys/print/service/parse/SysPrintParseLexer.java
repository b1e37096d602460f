/*
 * Extends the htmlparser Lexer so that each node it returns is first passed to every registered
 * listener, in registration order. SysPrintParseIterator children use this to track tag nesting
 * while other code reads from the same lexer.
 */
package com.selnotix.kmss.sys.print.service.parse;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.util.ParserException;

public class SysPrintParseLexer extends Lexer {
    private static final long serialVersionUID = -7100696805460257164L;
    private List<ISysPrintParseListener> listeners = new ArrayList<ISysPrintParseListener>();

    public SysPrintParseLexer() {
        super();
    }

    public SysPrintParseLexer(String text) {
        super(text);
    }

    public void addListener(ISysPrintParseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ISysPrintParseListener listener) {
        listeners.remove(listener);
    }

    public void fireListener(Node node) {
        for (ISysPrintParseListener listener : listeners) {
            listener.nextNodePerformed(node);
        }
    }

    public Node nextNode() throws ParserException {
        Node node = super.nextNode();
        // Also fires with null at end of input, so listeners have to tolerate a null node.
        fireListener(node);
        return node;
    }

    public Node nextNode(boolean flag) throws ParserException {
        Node node = super.nextNode(flag);
        fireListener(node);
        return node;
    }
}

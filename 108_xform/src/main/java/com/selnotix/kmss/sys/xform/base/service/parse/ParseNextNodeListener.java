/*
 * Callback for each node a ParseLexer reads, null at end.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import org.htmlparser.Node;

public interface ParseNextNodeListener {

    public void nextNodePerformed(Node next);

}

/*
 * Declares one action that takes a node, the lexer, the JSP buffer and the control list, and
 * returns a boolean.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

public abstract interface LoopAction
{
  public abstract boolean action(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls)
    throws Exception;
}

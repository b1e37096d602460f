/*
 * Contract for a print control that inspects a parsed HTML node and may append JSP; the boolean
 * tells whether it handled the node.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

public abstract interface ISysPrintControl
{
  public abstract boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls)
    throws Exception;
}

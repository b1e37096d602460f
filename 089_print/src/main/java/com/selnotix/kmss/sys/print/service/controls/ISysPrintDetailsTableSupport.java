/*
 * Contract for controls that can also render a node inside a details table, given an id prefix,
 * and report whether they handled it.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

public abstract interface ISysPrintDetailsTableSupport
{
  public abstract boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
    throws Exception;
}

/*
 * Callback contract for handling an HTML node in three hooks, start, filter and end, each of which
 * receives the node and the JSP buffer to append to.
 */
package com.selnotix.kmss.sys.print.service.controls;

import org.htmlparser.Node;

public abstract interface FilterAction
{
  public abstract void start(Node node, StringBuilder jsp)
    throws Exception;

  public abstract void filter(Node node, StringBuilder jsp)
    throws Exception;

  public abstract void end(Node node, StringBuilder jsp)
    throws Exception;
}

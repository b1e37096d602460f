/*
 * Callback contract that is handed each HTML node as parsing moves on.
 */
package com.selnotix.kmss.sys.print.service.parse;

import org.htmlparser.Node;

/**
 * 描述：解析监听器接口
 */
public interface ISysPrintParseListener {

	public void nextNodePerformed(Node node);

}

/*
 * Contract for HTML control parsers that write output into a shared StringBuilder and get the full
 * parser list.
 */
package com.selnotix.kmss.sys.xform.base.service;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

public interface ISysFormTemplateControl {
	public boolean parse(Node node, Lexer lexer, StringBuilder sb, List<ISysFormTemplateControl> parsers) throws Exception;
}

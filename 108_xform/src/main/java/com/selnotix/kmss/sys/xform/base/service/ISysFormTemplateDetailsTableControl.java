/*
 * Contract for parsing a details-table cell node with a tab id, writing into the builder and given
 * the control parsers.
 */
package com.selnotix.kmss.sys.xform.base.service;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

public interface ISysFormTemplateDetailsTableControl {
	public boolean parseDetailsTable(Node tdNode, Lexer lexer, StringBuilder sb, String tabId, List<ISysFormTemplateControl> parsers) throws Exception;
}

/*
 * Parses HTML and returns the resulting main import parse context.
 */
package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.sys.xform.impt.service.SysFormMainImportHtmlParseContext;

public interface ISysFormMainImportHtmlParse {

	public SysFormMainImportHtmlParseContext parseHtml() throws Exception;

}

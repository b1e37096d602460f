/*
 * Parser that builds an attachment control for a cell whose text starts with its extension's
 * controlName; the id, name and type come from the base doParser.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportAttachmentControler;

public class SysFormImportAttachmentParser
		extends
			AbstractSysFormImportControlerParser {

	@Override
	protected ISysFormImportControler createNewControler(
			ISysFormImportParseContext context) {
		return new SysFormImportAttachmentControler();
	}

}

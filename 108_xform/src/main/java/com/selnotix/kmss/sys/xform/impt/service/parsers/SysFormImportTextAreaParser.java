/*
 * Supplies a new SysFormImportTextAreaControler, the multi-line text control, each time
 * createNewControler is called; the context argument is not consulted.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportTextAreaControler;

/**
 * excel表单导入，多行文本输入框解析
 */
public class SysFormImportTextAreaParser
        extends AbstractSysFormImportControlerParser {

	@Override
	protected ISysFormImportControler createNewControler(ISysFormImportParseContext context) {
		return new SysFormImportTextAreaControler();
	}
}

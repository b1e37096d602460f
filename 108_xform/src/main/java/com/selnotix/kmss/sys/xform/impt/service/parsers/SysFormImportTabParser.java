/*
 * Recognizes a sheet context whose whole text is wrapped in '#' and creates a tab container for
 * it. Everything else about parsing comes from the table parser it extends.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainer;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportTabControler;
import com.selnotix.kmss.util.StringUtil;

public class SysFormImportTabParser
		extends
			SysFormImportTableParser {

	@Override
	public boolean support(ISysFormImportParseContext context) {
		// String.matches must match the whole text. "#Base#" is accepted, but "#Base Info#" fails
		// because of the space, and "##" fails because \S+ needs at least one character.
		if (context.isSheet()
				&& StringUtil.isNotNull(context.getText())
				&& context.getText().matches(
						"#\\S+#")) {
			return true;
		}
		return false;
	}

	@Override
	protected ISysFormImportContainer createContainer() {
		return new SysFormImportTabControler();
	}
}

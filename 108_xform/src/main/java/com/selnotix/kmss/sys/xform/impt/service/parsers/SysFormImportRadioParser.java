/*
 * Builds a radio control and takes its items from the cell text left after the extension's
 * controlName is removed. The id, name and type are added by the base doParser.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.SysFormImportPlugin;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportRadioControler;
import com.selnotix.kmss.util.StringUtil;

public class SysFormImportRadioParser
		extends
			AbstractSysFormImportControlerParser {

	@Override
	protected ISysFormImportControler createNewControler(
			ISysFormImportParseContext context) {
		SysFormImportRadioControler radio = new SysFormImportRadioControler();
		IExtension ext = SysFormImportPlugin
				.getExtensionByParser(this);
		// Every occurrence of controlName is removed, not only the prefix; the trimmed remainder
		// is the items string.
		String items = context.getText().replace(
				(String) Plugin
						.getParamValue(ext, "controlName"),
				"");
		// Nothing is set when only whitespace remains, so a bare controlName gives a radio with no
		// items.
		if (StringUtil.isNotNull(items)
				&& StringUtil.isNotNull(items.trim())) {
			radio.setItems(items.trim());
		}
		return radio;
	}

}

/*
 * Common base for parsers that turn a single cell into a control. support matches a non-sheet
 * context whose text starts with the controlName parameter of this parser's plugin extension.
 * doParser asks the subclass for a new control through createNewControler. It then gives that
 * control a generated id, a name taken from the text, and the extension's type parameter. A
 * subclass only decides which control to build and which extra fields to fill.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControlerParser;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.SysFormImportPlugin;
import com.selnotix.kmss.sys.xform.impt.service.controls.AbstractSysFormImportControler;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

public abstract class AbstractSysFormImportControlerParser
		implements
			ISysFormImportControlerParser {

	@Override
	public boolean support(ISysFormImportParseContext context) {
		// The extension is looked up from this parser instance, so each subclass reads its own
		// controlName.
		IExtension ext = SysFormImportPlugin
				.getExtensionByParser(this);
		// Sheet contexts are rejected, and so is null or empty text, so a blank cell never reaches
		// the startsWith check.
		if (!context.isSheet() && StringUtil.isNotNull(context.getText())) {
			return context.getText().startsWith(
					(String) Plugin
							.getParamValue(ext, "controlName"));
		}
		return false;
	}

	@Override
	public final ISysFormImportControler doParser(
			ISysFormImportParseContext context) {
		// The cast needs createNewControler to return an AbstractSysFormImportControler subclass;
		// any other type throws ClassCastException before the id is set.
		AbstractSysFormImportControler controler = (AbstractSysFormImportControler) createNewControler(
				context);
		IExtension ext = SysFormImportPlugin
				.getExtensionByParser(this);
		controler.setId(IDGenerator.generateID());
		// Every '#' in the text is removed, not only the first and last, so the text "#abc#" gives
		// the name "abc".
		controler.setName(context.getText().replace("#", ""));
		controler.setType((String) Plugin
				.getParamValue(ext, "type"));
		return controler;
	}

	protected abstract ISysFormImportControler createNewControler(
			ISysFormImportParseContext context);
}

/*
 * Supplies the ".css" extension and the template's fdCss text to the shared stamped-file writer.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;

public class CssFileService extends AbstractFileService {

	@Override
	protected String getExtendFileName() {
		return ".css";
	}

	@Override
	protected String prepareContent(AbstractFormTemplate template) {
		return template.getFdCss();
	}
	
}

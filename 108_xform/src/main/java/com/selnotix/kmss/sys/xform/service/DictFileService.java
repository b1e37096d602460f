/*
 * Supplies the ".xml" extension and the template's fdMetadataXml as content for the shared
 * stamped-file writer.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;

public class DictFileService extends AbstractFileService {

	@Override
	protected String getExtendFileName() {
		return ".xml";
	}

	@Override
	protected String prepareContent(AbstractFormTemplate template) {
		return template.getFdMetadataXml();
	}

	

}

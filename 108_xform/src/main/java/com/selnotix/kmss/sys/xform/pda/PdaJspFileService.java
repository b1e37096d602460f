/*
 * Supplies the two values AbstractFileService asks for: the .4pda.jsp suffix and, as content, the
 * fdPdaJsp text that PdaJspGenerator stores on the template.
 */
package com.selnotix.kmss.sys.xform.pda;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.service.AbstractFileService;

/**
 *  Pda Jsp文件生成
 */
public class PdaJspFileService extends AbstractFileService {

	/*
	 *  (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.service.AbstractFileService#getExtendFileName()
	 */
	@Override
	protected String getExtendFileName() {
		return ".4pda.jsp";
	}

	/*
	 *  (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.service.AbstractFileService#prepareContent(com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate)
	 */
	@Override
	protected String prepareContent(AbstractFormTemplate template) {
		// Content is read as stored and nothing here regenerates it, so PdaJspGenerator.execute
		// must have set fdPdaJsp first for the file to match the current design.
		return template.getFdPdaJsp();
	}
}

/*
 * Contract for writing or overwriting the generated files of a form template.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;

public interface FileService {

	public void write(AbstractFormTemplate template) throws Exception;
	
	public void overWrite(AbstractFormTemplate template) throws Exception;
	
}

/*
 * Model-side twin of the main form contract: a base model holding a print template id string.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ISysPrintMainModel extends IBaseModel{


	public String getPrintTemplateId();

	public void setPrintTemplateId(String printTemplateId) ;
	
}

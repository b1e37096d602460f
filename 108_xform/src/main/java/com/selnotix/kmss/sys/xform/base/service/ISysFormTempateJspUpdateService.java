/*
 * Operations that rewrite template JSP files for every template, for every print template, or for
 * the template ids given.
 */
package com.selnotix.kmss.sys.xform.base.service;

import java.util.List;

public interface ISysFormTempateJspUpdateService {

    void updateAllTemplateJsp() throws Exception;

    void updateAllPrintTemplateJsp() throws Exception;

    /**
	 * 根据表单模板Id更新已有数据JSP文件
	 *
	 * @param fdTemplateIds
	 * @throws Exception
	 */
	void updateTemplateJspByIds(List<String> fdTemplateIds)
			throws Exception;

}

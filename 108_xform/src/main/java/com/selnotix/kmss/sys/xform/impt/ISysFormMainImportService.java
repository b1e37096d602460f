package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.List;

/**
 * Adds template download, Excel data import and form property lookup to the base service contract.
 * Import problems are passed to the given ProblemReporter.
 */
public interface ISysFormMainImportService extends IBaseService{
	
	/**
	 * 下载模板
	 * @param request
	 * @param isDetails
	 * @return
	 * @throws Exception 
	 */
	public WorkBook getTemplate(RequestContext request,boolean isDetails) throws Exception;
	
	/**
	 * 导入数据
	 * @param is
	 * @param request
	 * @param rep
	 * @throws Exception 
	 */
	public void importFormDataByExcel(InputStream is,RequestContext request,ProblemReporter rep) throws Exception;
	
	/**
	 * 获取关联表单的属性
	 */
	public List<SysDictExtendProperty> getXFormProperty(String fid) throws Exception;

}

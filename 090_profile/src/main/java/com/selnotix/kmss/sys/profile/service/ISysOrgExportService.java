package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.sys.profile.forms.OrgExportForm;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface ISysOrgExportService {
	
	/**
	 * 校验密码是否正确
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public boolean checkPassword(String password) throws Exception;
	
	/**
	 * 校验组织架构是否存在指定名称
	 * @param deptName
	 * @return
	 * @throws Exception
	 */
	public String checkDept(String deptName) throws Exception;
	
	/**
	 * 导出组织架构数据
	 * @param form
	 * @return
	 * @throws Exception
	 */
	public HSSFWorkbook exportWorkBook(OrgExportForm form) throws Exception;
	/**
	 * Unlike exportWorkBook, it takes no form input.
	 */
	public HSSFWorkbook buildWorkBook() throws Exception;
	
	/**
	 * Returns a boxed Boolean, so unboxing a null throws NullPointerException.
	 */
	public Boolean isValidate();

}

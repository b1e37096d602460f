package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccounts;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

/**
 * 会计科目
 * */

public interface IFsscBaseAccountsService extends IFsscBaseBusinessService {

	/**
	 * 明细科目查询
	 * */
	public List<FsscBaseAccounts> findByDocParent(FsscBaseAccounts docParent)
			throws Exception;

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseAccounts> findByFdCompanyList(FsscBaseCompany company)
			throws Exception;

	/**
	 * @Description:科目职位权限新增
	 * @param fdId 职位ID
	 * @param fdName 职位名称
	 */
	public void addByPost(String fdId, String fdName) throws Exception;

}

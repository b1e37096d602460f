/*
 * Company-level accounting subject service: adds child, company and code lookups to inherited
 * enable, disable, copy, import and export operations.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

/**
 * 会计科目(公司)
 * */
public interface IFsscBaseAccountsComService extends IFsscBaseBusinessService {

	/**
	 * 明细科目查询
	 * */
	public List<FsscBaseAccountsCom> findByDocParent(
			FsscBaseAccountsCom docParent) throws Exception;

	/**
	 * 适用公司查询
	 * */
	public List<FsscBaseAccountsCom> findByFdCompany(FsscBaseCompany company)
			throws Exception;

    /**
     * Returns one record per code, unlike the list queries above.
     */
    public FsscBaseAccountsCom getFsscBaseAccountsComByCode(String code) throws Exception;
}

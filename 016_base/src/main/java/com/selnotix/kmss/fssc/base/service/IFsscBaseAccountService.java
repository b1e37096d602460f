/*
 * Account service contract: adds a lookup of a person's default account to shared business
 * operations.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccount;

public interface IFsscBaseAccountService extends IFsscBaseBusinessService {

	/**
	 * 根据id查询默认科目对象
	 * 
	 * @param id
	 * @return
	 */
	FsscBaseAccount getDefaultFsscBaseAccountByPersonId(String id)
			throws Exception;

}

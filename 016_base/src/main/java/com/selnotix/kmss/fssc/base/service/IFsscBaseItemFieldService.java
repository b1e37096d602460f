/*
 * Item field service contract: on top of the shared business operations, two list queries return
 * records for a given company or a given expense item.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemField;

import java.util.List;

public interface IFsscBaseItemFieldService extends IFsscBaseBusinessService {

	/**
	 * 所属公司查询
	 * */
	List<FsscBaseItemField> findByFdCompany(FsscBaseCompany company) throws Exception;

	List<FsscBaseItemField> findByFdItems(FsscBaseExpenseItem items) throws Exception;

}

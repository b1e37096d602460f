package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseInputTax;

import java.util.List;

/**
 * 费用类别进项税服务接口类
 */
public interface IFsscBaseInputTaxService extends IFsscBaseBusinessService {

	/**
	 * 费用类别查询
	 */
	public List<FsscBaseInputTax> findByFdItem(FsscBaseExpenseItem item)
			throws Exception;

	/**
	 * 增值科目查询
	 */
	public List<FsscBaseInputTax> findByFdAccount(FsscBaseAccountsCom account)
			throws Exception;
}

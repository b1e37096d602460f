package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * 还款类别 接口
 *
 */
public interface IFsscLoanReCategoryService extends IExtendDataService {
	/**
	 * 查找指定还款类别下所有子类
	 *
	 * @param fdParent
	 *            上级还款类别
	 * @return 子类列表
	 * @throws Exception
	 */
	public List<FsscLoanReCategory> findByFdParent(FsscLoanReCategory fdParent)
			throws Exception;

}

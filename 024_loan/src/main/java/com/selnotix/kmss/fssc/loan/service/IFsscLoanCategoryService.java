/*
 * Service for loan categories that adds, beyond the extended data service, a lookup of the child
 * categories under a given parent.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IFsscLoanCategoryService extends IExtendDataService {
    /**
     * 查找指定借款类型下所有子类
     * 
     * @param fdParent
     *            上级借款类型
     * @return 子类列表
     * @throws Exception
     */
    public List<FsscLoanCategory> findByFdParent(FsscLoanCategory fdParent)
            throws Exception;

}

/*
 * Voucher type service contract adding a single lookup that returns the voucher types tied to one
 * company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseVoucherType;

import java.util.List;

public interface IFsscBaseVoucherTypeService extends IFsscBaseBusinessService {


    /**
     * 根据公司查询凭证类型列表
     * @param fdCompany
     * @return
     * @throws Exception
     */
    public List<FsscBaseVoucherType> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

}

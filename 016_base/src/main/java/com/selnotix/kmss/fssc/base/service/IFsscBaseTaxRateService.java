package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseTaxRate;

import java.util.List;

/**
 * Tax-rate lookups by company or by tax item. It can also resolve an account from a code together
 * with an amount, passed as a plain double.
 */
public interface IFsscBaseTaxRateService extends IFsscBaseBusinessService {

    /**
     * 根据公司查询税率列表
     *
     * @param fdCompany
     * @return
     * @throws Exception
     */
    List<FsscBaseTaxRate> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

    /**
     * 根据税目查询税率列表
     *
     * @param fdAccount
     * @return
     * @throws Exception
     */
    List<FsscBaseTaxRate> findByFdAccount(FsscBaseAccountsCom fdAccount) throws Exception;


    /**
     * 根据编码和金额获取科目
     *
     * @param fdCode
     * @param ybAmount
     * @return
     * @throws Exception
     */
    FsscBaseAccountsCom getFsscBaseAccountsCom(String fdCode, double ybAmount) throws Exception;

}

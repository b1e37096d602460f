/*
 * Declares supplier operations beyond the shared business service. It covers listing suppliers by
 * company and looking one up by code within a company. It also moves supplier data through Excel:
 * a template download, an upload import that returns import messages, and an export written to the
 * HTTP response.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Import results come back as FsscBaseImportMessage entries, while download and export write
 * straight to the given response instead of returning data.
 */
public interface IFsscBaseSupplierService extends IFsscBaseBusinessService {

    /**
     * 根据公司查询供应商列表
     *
     * @param fdCompany
     * @return
     * @throws Exception
     */
    List<FsscBaseSupplier> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;


    /**
     * 下载导入模板
     *
     * @param response
     * @throws Exception
     */
    void downloadTemp(HttpServletResponse response) throws Exception;


    /**
     * 导入供应商数据
     *
     * @param excelFile
     * @throws Exception
     */
    List<FsscBaseImportMessage> saveImport(FormFile excelFile) throws Exception;

    /**
     * 导出供应商数据
     *
     * @param response
     * @throws Exception
     */
    void exportSupplier(HttpServletResponse response, String fdCompanyId) throws Exception;

    /***
     * 根据编码查供应商
     */
     FsscBaseSupplier findSupplierByCode(String fdCode, String fdCompanyId) throws Exception;
}

/*
 * Material ledger service over IExtendDataService. It lists entries by material type, writes an
 * import template and an export to the HTTP response, and imports an uploaded file, returning
 * FsscBaseImportMessage entries.
 */
package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 物资台账 服务类
 */
public interface IFsscLedgerMaterialService extends IExtendDataService {
	
	/**
	 * Filters by the linked FsscBaseMaterialType entity, the same object behind fdTypeName and
	 * fdTypeId in the material model's form map.
	 */
	public List<FsscLedgerMaterial> findByFdType(FsscBaseMaterialType fdType) throws Exception ;
	
	/**
     * 下载模板
     * 
     * @param response
     * @throws Exception
     */
    public void downloadTemp(HttpServletResponse response) throws Exception;
    
    /**
     * 导入
     * @param file
     * @throws Exception
     */
    public List<FsscBaseImportMessage> saveImport(FormFile file) throws Exception;
    
    /**
     * 导出
     * @param response
     * @throws Exception
     */
    public void exportMaterial(HttpServletResponse response)  throws Exception;
}

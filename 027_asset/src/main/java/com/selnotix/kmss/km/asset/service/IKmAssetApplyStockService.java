/*
 * Extends the shared application service with reading an uploaded file, passed as a FormFile, into
 * a JSON array.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.web.upload.FormFile;

import net.sf.json.JSONArray;

public interface IKmAssetApplyStockService extends IKmAssetApplyBaseService {
    /**
     * 读取资产excel
     * 
     * @param cardFile
     * @return
     * @throws Exception
     */
    public JSONArray loadExcel(FormFile cardFile) throws Exception;
}

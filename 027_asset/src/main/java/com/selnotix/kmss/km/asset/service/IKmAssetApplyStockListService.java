/*
 * Adds to the base service one method that builds a JSON array from an array of ids and the
 * current HTTP request.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

public interface IKmAssetApplyStockListService extends IBaseService {
    public JSONArray loadStockList(String[] idAttrs, HttpServletRequest request) throws Exception;

}

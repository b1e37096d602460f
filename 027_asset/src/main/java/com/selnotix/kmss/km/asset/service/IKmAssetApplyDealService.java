/*
 * Extends the shared application service with loading cards for given ids as a JSON array.
 */
package com.selnotix.kmss.km.asset.service;

import net.sf.json.JSONArray;

/**
 * 资产处置接口
 * 
 */
public interface IKmAssetApplyDealService extends IKmAssetApplyBaseService {
    public JSONArray loadAssetCardsAndSelf(String fdCardIds[]) throws Exception;

}

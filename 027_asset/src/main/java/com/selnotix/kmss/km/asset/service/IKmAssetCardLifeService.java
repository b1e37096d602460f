/*
 * Service for KmAssetCardLife records that adds recording an operation from a main model, listing
 * records for an id, and deleting records by a model id.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;

import java.util.ArrayList;

/**
 * 
 * 资产卡片生命流程接口
 *
 */
public interface IKmAssetCardLifeService extends IBaseService {
	
	void addAssetCardOperation(IBaseModel mainModel) throws Exception;

	public ArrayList<KmAssetCardLife> getCardLife(String fdID);
	
	public void deleteCardLIfeByModelid(String fdID) throws Exception;
}

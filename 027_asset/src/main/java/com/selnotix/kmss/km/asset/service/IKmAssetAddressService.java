/*
 * Adds to the base service a lookup of an asset address by id and code, and a count by name.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产地点定义接口
 * 
 */
public interface IKmAssetAddressService extends IBaseService {
    public IBaseModel getKmAssetAddress(String id, String fdCode)
            ;

    public int getKmAssetAddressCountByName(String fdName);
}

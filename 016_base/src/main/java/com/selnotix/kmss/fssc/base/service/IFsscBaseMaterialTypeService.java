package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 物料类别服务类
 */
public interface IFsscBaseMaterialTypeService extends IExtendDataService {

	/**
	 * @Description:通过编号获取物料
	 * @param code
	 * @return
	 */
    public FsscBaseMaterialType getMaterialTypeByCode(String code) throws Exception;

}

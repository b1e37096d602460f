package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * 物料信息服务类
 */
public interface IFsscBaseMaterialInfoService extends IExtendDataService {

	/**
	 * 所属类别查询
	 * 
	 * @param fsscBaseMaterialType
	 * @return
	 * @throws Exception
	 */
	public List<FsscBaseMaterialInfo> findByFdType(FsscBaseMaterialType fsscBaseMaterialType) throws Exception;

	/**
	 * @Description:通过编号获取物料信息
	 * @param code
	 * @return
	 */
	public FsscBaseMaterialInfo getMaterialInfoByCode(String code) throws Exception;

}

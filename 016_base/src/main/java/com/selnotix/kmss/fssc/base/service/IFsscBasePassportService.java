package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBasePassport;

/**
 * Looks up the single passport record for a person id.
 */
public interface IFsscBasePassportService extends IFsscBaseBusinessService {

	/**
	 * @Description:查询证件关联的个人信息
	 * @param personId 人员ID
	 * @return
	 * @throws Exception
	 */
	FsscBasePassport getFsscBasePassport(String personId) throws Exception;

}

package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;

import java.util.List;

/**
 * 项目
 */

public interface IFsscBaseProjectService extends IFsscBaseBusinessService {

	/**
	 * 适用公司查询
	 * @param company
	 * @return
	 * @throws Exception
	 */
	public List<FsscBaseProject> findByFdCompany(FsscBaseCompany company)
			throws Exception;

	/**
	 * @Description:根据项目编码获取
	 * @param code
	 * @return
	 */
    public FsscBaseProject getFsscBaseProjectByCode(String code, String companyId) throws Exception;
}

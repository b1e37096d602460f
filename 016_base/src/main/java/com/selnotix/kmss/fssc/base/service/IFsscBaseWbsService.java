/*
 * WBS service contract adding a single lookup that returns the WBS records tied to one company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;

import java.util.List;

public interface IFsscBaseWbsService extends IFsscBaseBusinessService {

    /**
     * 根据公司查询wbs列表
     * @param fdCompany
     * @return
     * @throws Exception
     */
	public List<FsscBaseWbs> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;

}

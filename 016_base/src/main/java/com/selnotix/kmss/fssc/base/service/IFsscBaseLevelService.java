/*
 * Level service contract: shared business operations plus a list of levels for a company.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseLevel;

import java.util.List;

public interface IFsscBaseLevelService extends IFsscBaseBusinessService {

	List<FsscBaseLevel> findByFdCompany(FsscBaseCompany company) throws Exception;

}

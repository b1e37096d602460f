/*
 * Looks up a budget scheme by its code through an HQL query built by the inherited service base
 * and run through findList.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetSchemeService;

import java.util.List;

/**
 * 预算方案 服务实现
 */
public class FsscBaseBudgetSchemeServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseBudgetSchemeService {

	@Override
	public FsscBaseBudgetScheme findBudgetSchemeByCode(String code) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseBudgetScheme.fdCode=:fdCode");
		hqlInfo.setParameter("fdCode", code);
		List<FsscBaseBudgetScheme> list = findList(hqlInfo);
		// Returns the first row of the result, or null when no scheme has that code. If codes
		// repeat, the first row in findList's order wins.
		return list.isEmpty() ? null : list.get(0);
	}
}

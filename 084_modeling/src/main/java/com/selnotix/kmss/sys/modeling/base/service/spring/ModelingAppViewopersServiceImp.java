/*
 * Looks up the links between operations and views for one operation id, using the
 * modelingAppViewopers alias.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewopersService;

import java.util.List;

/**
 * 操作 与 视图 关联表 服务类
 */
public class ModelingAppViewopersServiceImp extends ExtendDataServiceImp implements IModelingAppViewopersService {

	@Override
	public List<ModelingAppViewopers> getAppViewOpersByOperId(String operId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppViewopers.fdOperation.fdId=:operId");
		hqlInfo.setParameter("operId", operId);
		List<?> opers = findList(hqlInfo);
		// An operation with no linked views gives null rather than an empty list, so callers must
		// check for null.
		if (opers.isEmpty()) {
			return null;
		}
		return (List<ModelingAppViewopers>) opers;
	}
}

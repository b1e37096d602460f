/*
 * Wraps the base CRUD service so that each add, update and delete writes an operation log entry
 * through OperLogUtil, once the parent call has returned without throwing.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.ModelUtil;

public class ModelingOperLogBaseService extends BaseServiceImp {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = super.add(modelObj);
		OperLogUtil.log(modelObj, "add");
		return rtnVal;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Existence is read before super.update runs, so a record not yet stored is logged as
		// "add" instead of "update".
		boolean exist = getBaseDao().isExist(ModelUtil.getModelClassName(modelObj), modelObj.getFdId());

		super.update(modelObj);
		OperLogUtil.log(modelObj, exist ? "update" : "add");

	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		OperLogUtil.log(modelObj, "delete");
	}

}

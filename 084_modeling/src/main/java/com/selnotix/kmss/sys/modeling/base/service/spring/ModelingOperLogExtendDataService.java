/*
 * Adds operation logging to the extend-data service: after each successful add, update or delete
 * by the parent, OperLogUtil records the model and the action name.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.ModelUtil;

public class ModelingOperLogExtendDataService extends ExtendDataServiceImp{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = super.add(modelObj);
		OperLogUtil.log(modelObj, "add");
		return rtnVal;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// This lookup must come before super.update because it picks the logged action: "update"
		// when the id already existed, "add" otherwise.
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
